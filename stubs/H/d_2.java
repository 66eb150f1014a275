// Stand-in for a library registry key, known only by its callers.
package H;

public final class d_2 {
}
