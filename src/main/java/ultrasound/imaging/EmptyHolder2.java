/*
 * Declares an empty package-private class with no fields or methods.
 */
package ultrasound.imaging;

class EmptyHolder2 {

}
