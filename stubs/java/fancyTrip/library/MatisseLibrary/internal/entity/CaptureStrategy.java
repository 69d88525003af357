package fancyTrip.library.MatisseLibrary.internal.entity;

/**
 * Stand-in for the Matisse picker's photo capture settings: whether a photo taken in the picker
 * is saved in the public Pictures folder (or the app's own), and the FileProvider authority that
 * hands the camera app the file to write.
 */
public class CaptureStrategy {
    public final boolean isPublic;
    public final String authority;

    public CaptureStrategy(boolean isPublic, String authority) {
        this.isPublic = isPublic;
        this.authority = authority;
    }
}
