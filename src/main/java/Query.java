/**
 * Starts the program by constructing the window, which shows itself.
 */
public class Query {
	public static void main (String [] args){
		new GUI();
	}
}
