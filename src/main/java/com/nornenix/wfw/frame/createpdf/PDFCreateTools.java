/*
 * Declares a class with no fields or methods.
 */
package com.nornenix.wfw.frame.createpdf;

public class PDFCreateTools {
}
