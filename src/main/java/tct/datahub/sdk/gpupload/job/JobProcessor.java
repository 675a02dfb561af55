package tct.datahub.sdk.gpupload.job;

/**
 * 
 * <p>
 * Description: handle a runable job
 * 
 *
 */
public class JobProcessor {

    public static void Process(Job job) {
    	// A null job from the factory is tolerated, since Thread.run skips a null target.
    	new Thread(job).start();
    }
}
