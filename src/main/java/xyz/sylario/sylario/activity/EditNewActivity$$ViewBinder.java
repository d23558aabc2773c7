/*
 * Copies the activity's views into its fields once its layout is inflated, and clears those fields
 * again later. ButterKnife.bind, called from EditNewActivity.onCreate, runs bind with the activity
 * as both target and source. For each field, the finder looks up the view by its resource id and
 * casts it to the field's declared type, passing a description that names the field. unbind sets
 * the same fields back to null. Both methods walk the same list in the same order, so a view added
 * to the activity has to be added in both places.
 */
package xyz.sylario.sylario.activity;

import android.view.View;

import butterknife.ButterKnife;

import xyz.sylario.sylario.R;

/**
 * Declared generic over T extends EditNewActivity, so the same binder serves the activity and any
 * subclass. It lives in the activity's package because the bound fields have no access modifier
 * and can only be reached from that package.
 */
public class EditNewActivity$$ViewBinder<T extends EditNewActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of steps looks up a required view by id and then casts it to the field's type. A
   * missing id, or a view of another type, stops binding with an exception whose message includes
   * the quoted description, which names the field to check. So every id here must exist in
   * activity_edit_new, which onCreate inflates before it binds.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // One local is reused for every lookup. It only carries the found view from findRequiredView
    // to castView.
    view = finder.findRequiredView(source, R.id.rl_container, "field 'rl_container'");
    target.rl_container = finder.castView(view, R.id.rl_container, "field 'rl_container'");
    view = finder.findRequiredView(source, R.id.sv_root, "field 'sv_root'");
    target.sv_root = finder.castView(view, R.id.sv_root, "field 'sv_root'");
    view = finder.findRequiredView(source, R.id.rl_root, "field 'rl_root'");
    target.rl_root = finder.castView(view, R.id.rl_root, "field 'rl_root'");
    view = finder.findRequiredView(source, R.id.simpleDraweeView, "field 'simpleDraweeView'");
    target.simpleDraweeView = finder.castView(view, R.id.simpleDraweeView, "field 'simpleDraweeView'");
    view = finder.findRequiredView(source, R.id.et_content, "field 'et_content'");
    target.et_content = finder.castView(view, R.id.et_content, "field 'et_content'");
    view = finder.findRequiredView(source, R.id.bt_preview, "field 'bt_preview'");
    target.bt_preview = finder.castView(view, R.id.bt_preview, "field 'bt_preview'");
    view = finder.findRequiredView(source, R.id.iv_image, "field 'iv_image'");
    target.iv_image = finder.castView(view, R.id.iv_image, "field 'iv_image'");
    view = finder.findRequiredView(source, R.id.bt_add, "field 'bt_add'");
    target.bt_add = finder.castView(view, R.id.bt_add, "field 'bt_add'");
    view = finder.findRequiredView(source, R.id.bt_add_white, "field 'bt_add_white'");
    target.bt_add_white = finder.castView(view, R.id.bt_add_white, "field 'bt_add_white'");
    view = finder.findRequiredView(source, R.id.bt_share, "field 'bt_share'");
    target.bt_share = finder.castView(view, R.id.bt_share, "field 'bt_share'");
    view = finder.findRequiredView(source, R.id.ll_choice, "field 'll_choice'");
    target.ll_choice = finder.castView(view, R.id.ll_choice, "field 'll_choice'");
    view = finder.findRequiredView(source, R.id.bt_bold, "field 'bt_bold'");
    target.bt_bold = finder.castView(view, R.id.bt_bold, "field 'bt_bold'");
    // The id, the field and the description share one spelling, so a rename has to change all
    // three together.
    view = finder.findRequiredView(source, R.id.rl_advaned_settings, "field 'rl_advaned_settings'");
    target.rl_advaned_settings = finder.castView(view, R.id.rl_advaned_settings, "field 'rl_advaned_settings'");
    view = finder.findRequiredView(source, R.id.bt_advanced, "field 'bt_advanced'");
    target.bt_advanced = finder.castView(view, R.id.bt_advanced, "field 'bt_advanced'");
    view = finder.findRequiredView(source, R.id.et_bottom, "field 'et_bottom'");
    target.et_bottom = finder.castView(view, R.id.et_bottom, "field 'et_bottom'");
    view = finder.findRequiredView(source, R.id.ll_bottom, "field 'll_bottom'");
    target.ll_bottom = finder.castView(view, R.id.ll_bottom, "field 'll_bottom'");
    view = finder.findRequiredView(source, R.id.iv_advanced_close, "field 'iv_advanced_close'");
    target.iv_advanced_close = finder.castView(view, R.id.iv_advanced_close, "field 'iv_advanced_close'");
    view = finder.findRequiredView(source, R.id.tv_text_white, "field 'tv_text_white'");
    target.tv_text_white = finder.castView(view, R.id.tv_text_white, "field 'tv_text_white'");
    view = finder.findRequiredView(source, R.id.tv_text_black, "field 'tv_text_black'");
    target.tv_text_black = finder.castView(view, R.id.tv_text_black, "field 'tv_text_black'");
    view = finder.findRequiredView(source, R.id.tv_text_red, "field 'tv_text_red'");
    target.tv_text_red = finder.castView(view, R.id.tv_text_red, "field 'tv_text_red'");
    view = finder.findRequiredView(source, R.id.tv_text_blue, "field 'tv_text_blue'");
    target.tv_text_blue = finder.castView(view, R.id.tv_text_blue, "field 'tv_text_blue'");
    view = finder.findRequiredView(source, R.id.tv_text_green, "field 'tv_text_green'");
    target.tv_text_green = finder.castView(view, R.id.tv_text_green, "field 'tv_text_green'");
    view = finder.findRequiredView(source, R.id.tv_bg_white, "field 'tv_bg_white'");
    target.tv_bg_white = finder.castView(view, R.id.tv_bg_white, "field 'tv_bg_white'");
    view = finder.findRequiredView(source, R.id.tv_bg_transparent, "field 'tv_bg_transparent'");
    target.tv_bg_transparent = finder.castView(view, R.id.tv_bg_transparent, "field 'tv_bg_transparent'");
    view = finder.findRequiredView(source, R.id.tv_bg_guess, "field 'tv_bg_guess'");
    target.tv_bg_guess = finder.castView(view, R.id.tv_bg_guess, "field 'tv_bg_guess'");
  }

  /**
   * Nulls all twenty-five fields that bind sets, so the activity no longer refers to those views
   * afterwards. A field added to bind needs a matching line here.
   */
  @Override public void unbind(T target) {
    target.rl_container = null;
    target.sv_root = null;
    target.rl_root = null;
    target.simpleDraweeView = null;
    target.et_content = null;
    target.bt_preview = null;
    target.iv_image = null;
    target.bt_add = null;
    target.bt_add_white = null;
    target.bt_share = null;
    target.ll_choice = null;
    target.bt_bold = null;
    target.rl_advaned_settings = null;
    target.bt_advanced = null;
    target.et_bottom = null;
    target.ll_bottom = null;
    target.iv_advanced_close = null;
    target.tv_text_white = null;
    target.tv_text_black = null;
    target.tv_text_red = null;
    target.tv_text_blue = null;
    target.tv_text_green = null;
    target.tv_bg_white = null;
    target.tv_bg_transparent = null;
    target.tv_bg_guess = null;
  }
}
