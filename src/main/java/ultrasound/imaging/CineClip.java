package ultrasound.imaging;

import java.util.ArrayList;

/**
 * An M-mode clip: the scan lines in the order they were taken.
 */
public class CineClip extends ArrayList<CineFrame> {
}
