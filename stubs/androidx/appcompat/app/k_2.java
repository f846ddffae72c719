package androidx.appcompat.app;

/** Stand-in for an Android library class, so that the code that uses it compiles. */
public class k_2 {
}
