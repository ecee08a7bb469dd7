/*
 * Stand-in for androidx.tvprovider's WatchNextProgram (not served here): a program of the TV home
 * screen's "watch next" row, as the platform TvContract's columns.
 */
package androidx.tvprovider.media.tv;

import android.content.ContentValues;

public class WatchNextProgram {
    private final ContentValues values;

    private WatchNextProgram(ContentValues values) {
        this.values = values;
    }

    public ContentValues toContentValues() {
        return new ContentValues(values);
    }

    public static class Builder extends ProgramBuilder<Builder> {
        public WatchNextProgram build() {
            return new WatchNextProgram(new ContentValues(values));
        }
    }
}
