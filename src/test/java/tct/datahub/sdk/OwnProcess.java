package tct.datahub.sdk;

/**
 * JUnit category of test classes that each run in a JVM of their own (pom.xml), so that the
 * launcher's application starts the DataHub SDK afresh for them, reading the settings they set
 * in their @BeforeClass.
 */
public interface OwnProcess {
}
