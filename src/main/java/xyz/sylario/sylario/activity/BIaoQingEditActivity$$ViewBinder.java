/*
 * Wires the five widget fields of the edit activity to the views with the same ids in the inflated
 * layout, and clears them again. bind looks each view up as required, so a layout that lacks any
 * of these ids fails at bind time with the field named in the message, and then casts the view to
 * the field's type.
 */
package xyz.sylario.sylario.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;

import xyz.sylario.sylario.R;

public class BIaoQingEditActivity$$ViewBinder<T extends BIaoQingEditActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.simpleDraweeView, "field 'simpleDraweeView'");
    target.simpleDraweeView = finder.castView(view, R.id.simpleDraweeView, "field 'simpleDraweeView'");
    view = finder.findRequiredView(source, R.id.actionBar, "field 'actionBar'");
    target.actionBar = finder.castView(view, R.id.actionBar, "field 'actionBar'");
    view = finder.findRequiredView(source, R.id.rl_container, "field 'rl_container'");
    target.rl_container = finder.castView(view, R.id.rl_container, "field 'rl_container'");
    view = finder.findRequiredView(source, R.id.tv_desc, "field 'tv_desc'");
    target.tv_desc = finder.castView(view, R.id.tv_desc, "field 'tv_desc'");
    view = finder.findRequiredView(source, R.id.iv_cancel, "field 'iv_cancel'");
    target.iv_cancel = finder.castView(view, R.id.iv_cancel, "field 'iv_cancel'");
  }

  /**
   * Nulls the same five fields set in bind, so the activity stops holding the views.
   */
  @Override public void unbind(T target) {
    target.simpleDraweeView = null;
    target.actionBar = null;
    target.rl_container = null;
    target.tv_desc = null;
    target.iv_cancel = null;
  }
}
