package j3;

/**
 * A continuation: resumeWith takes the value a suspended call produced, or an l3.c_2.Failure.
 */
public interface e_2 {
    void resumeWith(Object result);
}
