// Stand-in for a Kotlin library base class that the string helpers extend; it holds nothing.
package J1;

public abstract class g_2 {
}
