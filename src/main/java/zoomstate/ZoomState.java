package zoomstate;

/**
 * Zoom shared between the colouring screen and its touch image: CBDrawFragment stores here the
 * scale it shrinks the picture to for the save view, and TouchImageView reads it to let a pinch
 * bring the picture back up to its full editing size.
 */
public class ZoomState {

    /** Scale of the picture in the save view (1 while editing). */
    public static float endscale = 1.0f;

    private ZoomState() {
    }
}
