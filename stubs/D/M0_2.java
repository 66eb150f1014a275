// Stand-in for a library type known only as a field's type.
package D;

public abstract class M0_2 {
}
