/*
 * Caches a row's child views by id and offers setters that fill them and can be chained. Every
 * setter goes through getView, so a view is searched in the row once per holder and reused on each
 * rebind. setImageUrl picks how to load by the view's type. On a plain ImageView it uses the
 * view's tag to drop pictures that arrive after the row was bound to another url.
 */
package com.calsalio.recyclerview.recycler;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * Holder of one row: finds the row's views by id once and fills them.
 */
public class HelperRecyclerViewHolder extends RecyclerView.ViewHolder {

    /**
     * Keyed by view id; filled lazily by getView and kept for the holder's lifetime.
     */
    private final SparseArray<View> views = new SparseArray<>();

    public HelperRecyclerViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    /**
     * The view with this id in the row, typed as the caller needs it.
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        // A miss searches itemView again, including an id found absent before, because a null
        // result is stored and read back as null.
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        // Unchecked cast: a view of another type fails with ClassCastException where the caller
        // assigns the result.
        return (V) view;
    }

    /**
     * Like every setter here, returns this so calls chain, e.g. setText(...).setTextColor(...).
     */
    public HelperRecyclerViewHolder setText(int viewId, CharSequence text) {
        TextView textView = getView(viewId);
        textView.setText(text);
        return this;
    }

    public HelperRecyclerViewHolder setTextColor(int viewId, int color) {
        TextView textView = getView(viewId);
        textView.setTextColor(color);
        return this;
    }

    public HelperRecyclerViewHolder setBackgroundColor(int viewId, int color) {
        View view = getView(viewId);
        view.setBackgroundColor(color);
        return this;
    }

    public HelperRecyclerViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = getView(viewId);
        view.setOnClickListener(listener);
        return this;
    }

    /**
     * Shows the picture at url: a Fresco SimpleDraweeView loads it itself, a plain ImageView gets
     * the bitmap once Fresco's pipeline has decoded it. An empty url clears the picture.
     */
    public HelperRecyclerViewHolder setImageUrl(int viewId, String url) {
        // A view that is neither a SimpleDraweeView nor an ImageView is left as it is.
        View view = getView(viewId);
        if (view instanceof SimpleDraweeView) {
            ((SimpleDraweeView) view).setImageURI(TextUtils.isEmpty(url) ? null : Uri.parse(url));
        } else if (view instanceof ImageView) {
            final ImageView imageView = (ImageView) view;
            // The tag holds the latest url, and the callback compares against it; a slow result
            // for an earlier url then finds a different tag and is discarded.
            imageView.setTag(url);
            // Cleared before loading so a recycled row does not keep the previous item's picture
            // while the new one loads.
            imageView.setImageDrawable(null);
            if (TextUtils.isEmpty(url)) {
                return this;
            }
            final String requested = url;
            DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline()
                    .fetchDecodedImage(ImageRequest.fromUri(url), imageView.getContext());
            // Callbacks run on the UI thread through UiThreadImmediateExecutorService, so the view
            // is touched directly.
            dataSource.subscribe(new BaseBitmapDataSubscriber() {
                @Override
                protected void onNewResultImpl(Bitmap bitmap) {
                    // The row may have been bound to another item meanwhile.
                    if (bitmap != null && requested.equals(imageView.getTag())) {
                        // The bitmap belongs to the pipeline's reference, which the subscriber
                        // releases after this callback returns, so the view keeps an immutable
                        // copy.
                        imageView.setImageBitmap(bitmap.copy(bitmap.getConfig(), false));
                    }
                }

                @Override
                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> source) {
                    // keeps the empty picture
                }
            }, UiThreadImmediateExecutorService.getInstance());
        }
        return this;
    }
}
