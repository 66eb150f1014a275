// Stand-in for Kotlin's Function0: a value computed on demand.
package C1;

public interface a_2 {
    Object f();
}
