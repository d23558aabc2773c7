/*
 * Fills CollectionActivity's gridView, rl_empty and actionBar fields in bind from the views with
 * matching ids, casting each one to its field's type. unbind sets all three back to null so the
 * target no longer holds the views.
 */
package xyz.sylario.sylario.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import xyz.sylario.sylario.R;

public class CollectionActivity$$ViewBinder<T extends CollectionActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A missing id fails here, and the message names the field.
    view = finder.findRequiredView(source, R.id.gridview, "field 'gridView'");
    target.gridView = finder.castView(view, R.id.gridview, "field 'gridView'");
    view = finder.findRequiredView(source, R.id.rl_empty, "field 'rl_empty'");
    target.rl_empty = finder.castView(view, R.id.rl_empty, "field 'rl_empty'");
    view = finder.findRequiredView(source, R.id.actionBar, "field 'actionBar'");
    target.actionBar = finder.castView(view, R.id.actionBar, "field 'actionBar'");
  }

  @Override public void unbind(T target) {
    target.gridView = null;
    target.rl_empty = null;
    target.actionBar = null;
  }
}
