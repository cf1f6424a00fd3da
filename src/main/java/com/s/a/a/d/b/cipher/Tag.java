/*
 * Package-private marker interface that declares no methods.
 */
package com.s.a.a.d.b.cipher;

interface Tag {
}
