/*
 * Declares an abstract class that only binds parent d2.c_2 to a_2.
 */
package j2;

public abstract class b_2 extends d2.c_2<a_2> {}
