/*
 * Fills the eight view fields of PickOneImageActivity from its layout and clears them again. bind
 * looks up each id in the source through the ButterKnife finder, passing a field description that
 * is reported when a view is missing. It then casts the view to the field's declared type. unbind
 * sets the same eight fields to null so the activity stops holding those views.
 */
package xyz.sylario.sylario.activity;

import android.view.View;

import butterknife.ButterKnife;

import xyz.sylario.sylario.R;

public class PickOneImageActivity$$ViewBinder<T extends PickOneImageActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is a pair: find the required view by id, then cast and assign it to the matching
    // field on the target.
    view = finder.findRequiredView(source, R.id.simpleDraweeView, "field 'simpleDraweeView'");
    target.simpleDraweeView = finder.castView(view, R.id.simpleDraweeView, "field 'simpleDraweeView'");
    view = finder.findRequiredView(source, R.id.actionBar, "field 'actionBar'");
    target.actionBar = finder.castView(view, R.id.actionBar, "field 'actionBar'");
    view = finder.findRequiredView(source, R.id.bt_share, "field 'bt_share'");
    target.bt_share = finder.castView(view, R.id.bt_share, "field 'bt_share'");
    view = finder.findRequiredView(source, R.id.rl_container, "field 'rl_container'");
    target.rl_container = finder.castView(view, R.id.rl_container, "field 'rl_container'");
    view = finder.findRequiredView(source, R.id.tv_addTag, "field 'tv_addTag'");
    target.tv_addTag = finder.castView(view, R.id.tv_addTag, "field 'tv_addTag'");
    view = finder.findRequiredView(source, R.id.tv_addDesc, "field 'tv_addDesc'");
    target.tv_addDesc = finder.castView(view, R.id.tv_addDesc, "field 'tv_addDesc'");
    view = finder.findRequiredView(source, R.id.tv_desc, "field 'tv_desc'");
    target.tv_desc = finder.castView(view, R.id.tv_desc, "field 'tv_desc'");
    view = finder.findRequiredView(source, R.id.iv_cancel, "field 'iv_cancel'");
    target.iv_cancel = finder.castView(view, R.id.iv_cancel, "field 'iv_cancel'");
  }

  /**
   * Clears the fields in the same order bind filled them, so a field added to bind needs a
   * matching line here.
   */
  @Override public void unbind(T target) {
    target.simpleDraweeView = null;
    target.actionBar = null;
    target.bt_share = null;
    target.rl_container = null;
    target.tv_addTag = null;
    target.tv_addDesc = null;
    target.tv_desc = null;
    target.iv_cancel = null;
  }
}
