// Stand-in for the phone's media store, which this host (Robolectric) lacks. Before a camera is started with a file://
// output, Android (for apps that target less than R) asks the media store to scan that file and hands the camera the
// content address it answers; the camera writes its photo there, that is into the file. Listed in
// src/test/resources/robolectric.properties, so every run in this host gets it.
package stubhost;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaStore;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

@Implements(MediaStore.class)
public class MediaStoreStandIn extends ShadowMediaStore {
	/** the scanned files; a file's content address ends in its index here */
	static final List<File> files = new ArrayList<File>();

	@Implementation
	protected static Uri scanFile(ContentResolver resolver, File file) {
		if (!(ShadowContentResolver.getProvider(MediaStore.Files.getContentUri("external")) instanceof Files))
			Robolectric.setupContentProvider(Files.class, MediaStore.AUTHORITY);
		synchronized (files) {
			files.add(file.getAbsoluteFile());
			return MediaStore.Files.getContentUri("external", files.size() - 1);
		}
	}

	/** the store's content: each scanned file under its content address */
	public static class Files extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			synchronized (files) {
				return ParcelFileDescriptor.open(files.get((int) ContentUris.parseId(uri)), ParcelFileDescriptor.parseMode(mode));
			}
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(Uri u) {
			return null;
		}

		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}
}
