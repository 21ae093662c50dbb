/*
 * Declares an empty package-private class with no members.
 */
package ultrasound.imaging;

class EmptyHolder {
}
