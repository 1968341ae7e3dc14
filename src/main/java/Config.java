/**
 * Constants that BaseCanvas picks up by implementing this interface.
 */
interface Config
{
	String version = "2_0";

	int buildNumber = 23;
}
