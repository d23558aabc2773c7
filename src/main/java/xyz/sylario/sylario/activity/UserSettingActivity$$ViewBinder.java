/*
 * Binds the avatar, name, switch and exit views of the user-settings layout into a
 * UserSettingActivity, and unbind clears them again. Each view is found by id in the source and
 * must be present, otherwise ButterKnife fails the bind. castView then checks the view against the
 * field's declared type, using the quoted field name in its error message.
 */
package xyz.sylario.sylario.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.rey.material.widget.Switch;

import xyz.sylario.sylario.R;

public class UserSettingActivity$$ViewBinder<T extends xyz.sylario.sylario.activity.UserSettingActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.iv_avatar, "field 'iv_avatar'");
    target.iv_avatar = (SimpleDraweeView) finder.castView(view, R.id.iv_avatar, "field 'iv_avatar'");
    view = (View) finder.findRequiredView(source, R.id.tv_name, "field 'tv_name'");
    target.tv_name = (TextView) finder.castView(view, R.id.tv_name, "field 'tv_name'");
    view = (View) finder.findRequiredView(source, R.id.sw_switch, "field 'sw_switch'");
    target.sw_switch = (Switch) finder.castView(view, R.id.sw_switch, "field 'sw_switch'");
    view = (View) finder.findRequiredView(source, R.id.tv_exit, "field 'tv_exit'");
    target.tv_exit = (TextView) finder.castView(view, R.id.tv_exit, "field 'tv_exit'");
  }

  /**
   * Nulls all four fields so the activity no longer holds the views from the last bind.
   */
  @Override public void unbind(T target) {
    target.iv_avatar = null;
    target.tv_name = null;
    target.sw_switch = null;
    target.tv_exit = null;
  }
}
