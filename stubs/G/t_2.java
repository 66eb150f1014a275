// Stand-in for a library base class known only as a supertype; it holds nothing.
package G;

public abstract class t_2 {
}
