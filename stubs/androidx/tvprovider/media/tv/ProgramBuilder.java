/*
 * Stand-in for androidx.tvprovider (not served here): the setters that PreviewProgram and
 * WatchNextProgram share, filling the platform TvContract's program columns.
 */
package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.content.Intent;
import android.media.tv.TvContract.PreviewPrograms;
import android.net.Uri;

/**
 * Fills one ContentValues of program columns for the PreviewProgram and WatchNextProgram builders;
 * each setter writes one column and returns the builder as its subclass, so calls chain before
 * build copies the values.
 */
abstract class ProgramBuilder<T extends ProgramBuilder<T>> {
    protected final ContentValues values = new ContentValues();

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public T setId(long id) {
        values.put(PreviewPrograms._ID, id);
        return self();
    }

    public T setType(int type) {
        values.put(PreviewPrograms.COLUMN_TYPE, type);
        return self();
    }

    public T setTitle(String title) {
        values.put(PreviewPrograms.COLUMN_TITLE, title);
        return self();
    }

    public T setDescription(String description) {
        values.put(PreviewPrograms.COLUMN_SHORT_DESCRIPTION, description);
        return self();
    }

    public T setLongDescription(String description) {
        values.put(PreviewPrograms.COLUMN_LONG_DESCRIPTION, description);
        return self();
    }

    public T setContentId(String contentId) {
        values.put(PreviewPrograms.COLUMN_CONTENT_ID, contentId);
        return self();
    }

    public T setInternalProviderId(String id) {
        values.put(PreviewPrograms.COLUMN_INTERNAL_PROVIDER_ID, id);
        return self();
    }

    public T setPosterArtUri(Uri uri) {
        values.put(PreviewPrograms.COLUMN_POSTER_ART_URI, uri == null ? null : uri.toString());
        return self();
    }

    public T setPosterArtAspectRatio(int ratio) {
        values.put(PreviewPrograms.COLUMN_POSTER_ART_ASPECT_RATIO, ratio);
        return self();
    }

    public T setPreviewVideoUri(Uri uri) {
        values.put(PreviewPrograms.COLUMN_PREVIEW_VIDEO_URI, uri == null ? null : uri.toString());
        return self();
    }

    public T setTransient(boolean isTransient) {
        values.put(PreviewPrograms.COLUMN_TRANSIENT, isTransient ? 1 : 0);
        return self();
    }

    public T setIntent(Intent intent) {
        values.put(PreviewPrograms.COLUMN_INTENT_URI, intent.toUri(Intent.URI_INTENT_SCHEME));
        return self();
    }
}
