package fancyTrip.library.MatisseLibrary.listener;

import android.net.Uri;
import android.support.annotation.NonNull;

import java.util.List;

/**
 * Stand-in for the Matisse picker's selection listener: told the picked items (their content
 * uris and file paths) each time the user ticks or unticks one.
 */
public interface OnSelectedListener {

    void onSelected(@NonNull List<Uri> uriList, @NonNull List<String> pathList);
}
