/*
 * Binds eight views of FindFragment for ButterKnife. bind looks up each id in source, requires it
 * to exist, casts it to the field's type and stores it in target. unbind sets the same fields back
 * to null.
 */
package xyz.sylario.sylario.fragment;

import android.view.View;

import butterknife.ButterKnife;

import xyz.sylario.sylario.R;

public class FindFragment$$ViewBinder<T extends FindFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is not in the layout; the last argument is the name its
    // error message uses.
    view = finder.findRequiredView(source, R.id.rl_register, "field 'rl_register'");
    // castView throws when the view is not of the field's type.
    target.rl_register = finder.castView(view, R.id.rl_register, "field 'rl_register'");
    view = finder.findRequiredView(source, R.id.iv_avatar, "field 'iv_avatar'");
    target.iv_avatar = finder.castView(view, R.id.iv_avatar, "field 'iv_avatar'");
    view = finder.findRequiredView(source, R.id.tv_user_name, "field 'tv_user_name'");
    target.tv_user_name = finder.castView(view, R.id.tv_user_name, "field 'tv_user_name'");
    view = finder.findRequiredView(source, R.id.rl_collect, "field 'rl_collect'");
    target.rl_collect = finder.castView(view, R.id.rl_collect, "field 'rl_collect'");
    view = finder.findRequiredView(source, R.id.rl_clear_cache, "field 'rl_clear_cache'");
    target.rl_clear_cache = finder.castView(view, R.id.rl_clear_cache, "field 'rl_clear_cache'");
    view = finder.findRequiredView(source, R.id.rl_about, "field 'rl_about'");
    target.rl_about = finder.castView(view, R.id.rl_about, "field 'rl_about'");
    view = finder.findRequiredView(source, R.id.rl_feedback, "field 'rl_feedback'");
    target.rl_feedback = finder.castView(view, R.id.rl_feedback, "field 'rl_feedback'");
    view = finder.findRequiredView(source, R.id.sw_switch, "field 'sw_switch'");
    target.sw_switch = finder.castView(view, R.id.sw_switch, "field 'sw_switch'");
  }

  /**
   * After unbind, every bound field is null and must not be used until the next bind.
   */
  @Override public void unbind(T target) {
    target.rl_register = null;
    target.iv_avatar = null;
    target.tv_user_name = null;
    target.rl_collect = null;
    target.rl_clear_cache = null;
    target.rl_about = null;
    target.rl_feedback = null;
    target.sw_switch = null;
  }
}
