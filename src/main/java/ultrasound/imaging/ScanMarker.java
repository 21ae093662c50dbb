/*
 * Declares ScanMarker, a package-private class with no members.
 */
package ultrasound.imaging;

class ScanMarker {
}
