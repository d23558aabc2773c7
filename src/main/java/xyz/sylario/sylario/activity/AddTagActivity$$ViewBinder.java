/*
 * Binds AddTagActivity's toolbar, flow layout and suggestion list by resource id into its fields,
 * and clears those fields on unbind.
 */
package xyz.sylario.sylario.activity;

import android.view.View;

import butterknife.ButterKnife;

import xyz.sylario.sylario.R;

public class AddTagActivity$$ViewBinder<T extends AddTagActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.actionBar, "field 'actionBar'");
    target.actionBar = finder.castView(view, R.id.actionBar, "field 'actionBar'");
    view = finder.findRequiredView(source, R.id.flowLayout, "field 'flowLayout'");
    target.flowLayout = finder.castView(view, R.id.flowLayout, "field 'flowLayout'");
    // The listview_sug view is stored in the field named listView.
    view = finder.findRequiredView(source, R.id.listview_sug, "field 'listView'");
    target.listView = finder.castView(view, R.id.listview_sug, "field 'listView'");
  }

  /**
   * After unbind the activity's bound fields are null, so they must not be read again.
   */
  @Override public void unbind(T target) {
    target.actionBar = null;
    target.flowLayout = null;
    target.listView = null;
  }
}
