// Stand-in for RxJava's action callback as the RxPermissions stand-in takes it: runs on completion.
package s;

public interface a_2 {
    void run() throws Exception;
}
