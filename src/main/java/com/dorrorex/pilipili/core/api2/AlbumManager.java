/*
 * Loads the device's image albums from the MediaStore on a background executor and delivers them
 * as a list of PhotoAlbum objects. loadAlbums submits a task carrying LOAD_ACTION to the bus,
 * which later calls execute, which runs queryAlbums. That method runs one grouped query that
 * yields one row per bucket. Each row becomes a PhotoAlbum through readAlbum and filterAlbum, and
 * a second query per album fills its photo list. The finished list goes to deliver under
 * ErrorCodes.ALBUM_LIST.
 */
package com.dorrorex.pilipili.core.api2;

import android.app.Application;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.dorrorex.pilipili.core.Logger;
import com.dorrorex.pilipili.core.message.MessageDispatcher;
import com.dorrorex.pilipili.core.request.ListenerRequest;
import com.dorrorex.pilipili.core.j.DateUtils;
import com.dorrorex.pilipili.core.j.IoUtils;
import com.dorrorex.pilipili.core.j.PathUtils;
import com.dorrorex.pilipili.core.model.Photo;
import com.dorrorex.pilipili.core.model.PhotoAlbum;
import com.dorrorex.pilipili.core.message.ErrorCodes;

import java.util.ArrayList;
import java.util.concurrent.Executors;

/**
 * 相册管理类
 */
public class AlbumManager extends ListenerRequest {

  /**
   * Action name that loadAlbums submits and execute matches; both must use this constant or the
   * load never runs.
   */
  private static final String LOAD_ACTION = "load-photo-albums";
  public static final String TAG = "AlbumPhotoManager";
  public static final int TASK_ID = 1001;
  private Application application;

  public AlbumManager(Application application, MessageDispatcher listenerDispatcher) {
    super(listenerDispatcher, TASK_ID, TAG);

    this.application = application;

    // Gives this manager's tasks their own pool of three threads on the bus, keyed by TAG, so the
    // MediaStore queries run off the caller's thread.
    bus.registerExecutor(TAG, Executors.newFixedThreadPool(3));
  }

  @Override
  protected void execute(String action, Object... args) {
    // Only LOAD_ACTION is handled; a null or any other action is ignored and nothing is delivered.
    if (action != null) {
      if (LOAD_ACTION.equals(action)) {
        queryAlbums();
      }
    }
  }

  public void loadAlbums() {
    bus.submit(tag, new ListenerTask(LOAD_ACTION));
  }

  private void queryAlbums() {
    // The leading space keeps the ORDER BY apart from the group-by clause it is appended to. The
    // trailing "--" turns whatever the provider appends after the selection into an SQL comment.
    ArrayList<PhotoAlbum> albums = queryAlbumGroups(" ORDER BY bucket_display_name ASC --");

    // The list is delivered even when empty, so listeners get an empty list rather than nothing
    // when the query fails or finds no images.
    deliver(ErrorCodes.ALBUM_LIST, ErrorCodes.RESULT, 0, albums);
  }

  private ArrayList<PhotoAlbum> queryAlbumGroups(String selectFilter) {
    ArrayList<PhotoAlbum> photoAlbums = new ArrayList<>();
    Cursor groupCursor = null;
    Cursor photoCursor = null;

    try {
      // Without an application or a filter no query is made, and the empty list is returned.
      if (this.application != null && !TextUtils.isEmpty(selectFilter)) {
        String[] params = new String[] {
            "_data", "bucket_id", "orientation", "bucket_display_name", " max(_id) as PID ",
            " count(1) as count ", " max(datetaken) as maxtime "};
        // the selection closes the provider's WHERE parenthesis to group photos by bucket
        String whereClause = "_data is not null) group by bucket_id" + selectFilter;
        groupCursor = this.application.getContentResolver().query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, params, whereClause, null, null);

        if (groupCursor != null) {
          while (groupCursor.moveToNext()) {
            // readAlbum returns null for rows it cannot read or that lack a path or bucket id;
            // those rows are skipped and get no photo query.
            PhotoAlbum item = readAlbum(groupCursor);

            if (item != null) {
              String photoFilter = "bucket_id=" + item.bucketId;
              item.photos = new ArrayList<>();

              try {
                photoCursor = application.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, photoFilter, null,
                    "datetaken desc");

                while (photoCursor.moveToNext()) {
                  // Photos come sorted newest first by datetaken, so this replaces the max(_id)
                  // value from the group query with the id of the most recently taken photo. For
                  // example, if photo 7 was taken after photo 9, firstId becomes 7.
                  if (photoCursor.isFirst()) {
                    item.firstId = photoCursor.getInt(photoCursor.getColumnIndex("_id"));
                  }

                  Photo photo = new Photo();
                  photo.id = photoCursor.getInt(photoCursor.getColumnIndex("_id"));
                  photo.path = photoCursor.getString(photoCursor.getColumnIndex("_data"));
                  item.photos.add(photo);
                }
              } finally {
                IoUtils.closeQuietly(photoCursor);
              }

              photoAlbums.add(item);

            }
          }
        }

      }
    } catch (Exception e1) {
      // Any failure ends the scan, but the albums collected so far are still returned.
      e1.printStackTrace();
    } finally {
      IoUtils.closeQuietly(groupCursor);
      IoUtils.closeQuietly(photoCursor);
    }

    return photoAlbums;
  }

  private PhotoAlbum readAlbum(Cursor cursor) {
    PhotoAlbum album = null;

    if (cursor != null) {
      try {
        album = new PhotoAlbum();
        // getColumnIndexOrThrow throws when a column is absent, and the catch below turns that
        // into a null album.
        int orientationIndex = cursor.getColumnIndexOrThrow("orientation");
        int dataIndex = cursor.getColumnIndexOrThrow("_data");
        int bucketIdIndex = cursor.getColumnIndexOrThrow("bucket_id");
        int bucketNameIndex = cursor.getColumnIndexOrThrow("bucket_display_name");
        int firstIdIndex = cursor.getColumnIndexOrThrow("PID");
        int countIndex = cursor.getColumnIndexOrThrow("count");
        int maxTimeIndex = cursor.getColumnIndexOrThrow("maxtime");

        // The album path is the parent directory of the _data file path read from the group row.
        album.path = PathUtils.getParentPath(cursor.getString(dataIndex));
        Logger.logInfo("PhotoAlbumGroup", album.path);
        album.bucketId = cursor.getString(bucketIdIndex);
        album.bucketName = cursor.getString(bucketNameIndex);
        album.firstId = cursor.getInt(firstIdIndex);
        album.count = cursor.getInt(countIndex);
        album.orientation = cursor.getInt(orientationIndex);

        // maxtime holds the bucket's largest datetaken as a number string, which is parsed as a
        // long and formatted. If it is null, lastTime is left null here and filterAlbum makes it
        // empty. A non-numeric value throws and drops the album.
        if (cursor.getString(maxTimeIndex) != null) {
          album.lastTime =
              DateUtils.formatDateTime(Long.parseLong(cursor.getString(maxTimeIndex)));
        }
      } catch (Exception e) {
        album = null;
        Logger.logError("ERROR", e.toString());
      }
    }

    return filterAlbum(album);
  }

  /**
   * Drops albums with an empty path or bucket id, and replaces a null name or time with an empty
   * string so callers need no null checks.
   */
  private PhotoAlbum filterAlbum(PhotoAlbum photo) {
    if (photo != null) {
      if (TextUtils.isEmpty(photo.path)) {
        photo = null;
      } else if (TextUtils.isEmpty(photo.bucketId)) {
        photo = null;
      } else {
        if (photo.bucketName == null) {
          photo.bucketName = "";
        }

        if (photo.lastTime == null) {
          photo.lastTime = "";
        }
      }
    }

    return photo;
  }
}
