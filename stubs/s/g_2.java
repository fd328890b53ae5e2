// Stand-in for RxJava's consumer callback as the RxPermissions stand-in takes it: receives one value.
package s;

public interface g_2<T> {
    void accept(T t) throws Exception;
}
