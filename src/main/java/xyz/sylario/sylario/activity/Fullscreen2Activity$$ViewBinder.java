/*
 * Connects the four view fields of Fullscreen2Activity to their views in the layout, and clears
 * them again later. bind looks up each view by id in the given source and casts it to the field's
 * type. unbind sets the same four fields back to null.
 */
package xyz.sylario.sylario.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;

import xyz.sylario.sylario.R;

public class Fullscreen2Activity$$ViewBinder<T extends Fullscreen2Activity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each lookup is required, so a layout without one of these ids fails here. The quoted
        // string names the field in that failure's message.
        view = finder.findRequiredView(source, R.id.simpleDraweeView, "field 'simpleDraweeView'");
        target.simpleDraweeView = finder.castView(view, R.id.simpleDraweeView, "field 'simpleDraweeView'");
        view = finder.findRequiredView(source, R.id.rl_root, "field 'rl_root'");
        target.rl_root = finder.castView(view, R.id.rl_root, "field 'rl_root'");
        view = finder.findRequiredView(source, R.id.tv_share, "field 'tv_share'");
        target.tv_share = finder.castView(view, R.id.tv_share, "field 'tv_share'");
        view = finder.findRequiredView(source, R.id.tv_edit, "field 'tv_edit'");
        target.tv_edit = finder.castView(view, R.id.tv_edit, "field 'tv_edit'");
    }

    @Override
    public void unbind(T target) {
        // Drops every view reference that bind set, one field at a time, so the activity no longer
        // holds its old views.
        target.simpleDraweeView = null;
        target.rl_root = null;
        target.tv_share = null;
        target.tv_edit = null;
    }
}
