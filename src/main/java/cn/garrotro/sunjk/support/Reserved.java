/*
 * Declares an empty class with no fields or methods.
 */
package cn.garrotro.sunjk.support;

public class Reserved {
}
