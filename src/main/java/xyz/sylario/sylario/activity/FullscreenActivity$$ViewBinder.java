/*
 * Wires the three @Bind fields of FullscreenActivity to the views with ids pager, relativeLayout
 * and rl_ads inside source, with the finder reporting the named field if a view is absent, and
 * unbind clears them again.
 */
package xyz.sylario.sylario.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import xyz.sylario.sylario.R;

public class FullscreenActivity$$ViewBinder<T extends FullscreenActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.mViewPager = finder.castView((View) finder.findRequiredView(source, R.id.pager, "field 'mViewPager'"), R.id.pager, "field 'mViewPager'");
    target.relativeLayout = finder.castView((View) finder.findRequiredView(source, R.id.relativeLayout, "field 'relativeLayout'"), R.id.relativeLayout, "field 'relativeLayout'");
    target.rl_ads = finder.castView((View) finder.findRequiredView(source, R.id.rl_ads, "field 'rl_ads'"), R.id.rl_ads, "field 'rl_ads'");
  }

  /**
   * After this runs the three fields are null, so activity code that touches them must run between
   * bind and unbind.
   */
  @Override
  public void unbind(T target) {
    target.mViewPager = null;
    target.relativeLayout = null;
    target.rl_ads = null;
  }
}
