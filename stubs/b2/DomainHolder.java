// Stand-in for the language runtime's mutable reference that lambdas share.
package b2;

public final class DomainHolder<T> {
    public T value;
}
