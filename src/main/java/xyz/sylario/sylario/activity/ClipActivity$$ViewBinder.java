/*
 * Connects ClipActivity's iv_image field to the layout view with that id when bound, and clears
 * the field again on unbind.
 */
package xyz.sylario.sylario.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import xyz.sylario.sylario.R;

public class ClipActivity$$ViewBinder<T extends ClipActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description if the layout lacks this id.
    view = finder.findRequiredView(source, R.id.iv_image, "field 'iv_image'");
    target.iv_image = finder.castView(view, R.id.iv_image, "field 'iv_image'");
  }

  @Override public void unbind(T target) {
    target.iv_image = null;
  }
}
