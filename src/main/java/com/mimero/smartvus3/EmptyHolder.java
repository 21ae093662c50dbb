/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.mimero.smartvus3;

class EmptyHolder {}
