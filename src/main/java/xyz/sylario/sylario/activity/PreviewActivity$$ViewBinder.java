/*
 * Binds the three views of the PreviewActivity layout into its fields, and unbind clears them
 * again. bind finds each id in the source, and ButterKnife fails the bind if a view is missing.
 * castView then checks the view against the field's type, and the quoted field name appears in
 * that error message.
 */
package xyz.sylario.sylario.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;

import xyz.sylario.sylario.R;

public class PreviewActivity$$ViewBinder<T extends xyz.sylario.sylario.activity.PreviewActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.iv_image, "field 'iv_image'");
    target.iv_image = (ImageView) finder.castView(view, R.id.iv_image, "field 'iv_image'");
    view = (View) finder.findRequiredView(source, R.id.rl_root, "field 'rl_root'");
    target.rl_root = (RelativeLayout) finder.castView(view, R.id.rl_root, "field 'rl_root'");
    view = (View) finder.findRequiredView(source, R.id.simpleDraweeView, "field 'simpleDraweeView'");
    target.simpleDraweeView = (SimpleDraweeView) finder.castView(view, R.id.simpleDraweeView, "field 'simpleDraweeView'");
  }

  /**
   * Sets the same three fields back to null so the activity stops referring to the views from the
   * last bind.
   */
  @Override public void unbind(T target) {
    target.iv_image = null;
    target.rl_root = null;
    target.simpleDraweeView = null;
  }
}
