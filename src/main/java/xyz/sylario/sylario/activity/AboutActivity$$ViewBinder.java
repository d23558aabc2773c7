/*
 * Looks up the about screen's tv_qq text view and actionBar toolbar by resource id, casts them and
 * stores them in the activity's fields; unbind sets both fields back to null.
 */
package xyz.sylario.sylario.activity;

import android.view.View;

import butterknife.ButterKnife;

import xyz.sylario.sylario.R;

public class AboutActivity$$ViewBinder<T extends AboutActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_qq, "field 'tv_qq'");
    target.tv_qq = finder.castView(view, R.id.tv_qq, "field 'tv_qq'");
    view = finder.findRequiredView(source, R.id.actionBar, "field 'actionBar'");
    target.actionBar = finder.castView(view, R.id.actionBar, "field 'actionBar'");
  }

  @Override public void unbind(T target) {
    target.tv_qq = null;
    target.actionBar = null;
  }
}
