/*
 * Tests the window and Connection end to end against a loopback ServerSocket that plays the
 * measuring server. Each answer call accepts one connection on a background thread, records the
 * request line and writes the given reply. open builds a fresh GUI on the Swing thread before each
 * test, and close shuts the listener and disposes the window after it. Components are reached by
 * index paths from the content pane, so the tests depend on the window's layout order. Warnings
 * are found by polling for a showing JDialog, and the dialog's title is the message the tests
 * check.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.CompletableFuture;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Drives the window and Connection against a loopback peer standing in for the measuring server.
 */
public class QueryTest {
	private GUI gui;
	private ServerSocket listener;

	@Before
	public void open() throws Exception{
		// invokeAndWait builds the window on the event thread and returns only when it is
		// complete, so the tests never see a half-built GUI.
		SwingUtilities.invokeAndWait(() -> gui=new GUI());
	}

	@After
	public void close() throws Exception{
		// This closing releases port 4000, so the next test's listen can bind it again.
		if(listener!=null) listener.close();
		SwingUtilities.invokeAndWait(() -> gui.dispose());
	}

	@Test
	public void startShowsWindow(){
		assertEquals("Messwertabfrage",gui.getTitle());
		assertTrue(gui.isShowing());
		assertEquals("192.168.1.199",((JTextField)part(0,0,1)).getText());
		assertEquals("pcmeasure.com1.1",((JComboBox<?>)part(0,0,5)).getSelectedItem());
		assertEquals("Abfragen",((JButton)part(0,1,0)).getText());
	}

	@Test
	public void queryShowsTemperature() throws Exception{
		// The tests only change the address, so the window's queries must arrive on port 4000.
		listen(4000);
		// The accept is already waiting when the click connects, because answer starts it before
		// the click.
		CompletableFuture<String> request=answer("valid=1;value=21.4;");
		SwingUtilities.invokeAndWait(() -> {
			((JTextField)part(0,0,1)).setText("127.0.0.1");
			((JComboBox<?>)part(0,0,5)).setSelectedIndex(1);
			((JButton)part(0,1,0)).doClick();
		});
		assertEquals("pcmeasure.com1.2",request.get());
		// doClick inside invokeAndWait runs the action before returning, so this check assumes the
		// query finished within the click.
		assertEquals("Temperatur: 21.4\u00b0C",((JLabel)part(1,0)).getText());
		request=answer("valid=1;value=19.5;");
		SwingUtilities.invokeAndWait(() -> {
			// Typing into the editable combo's editor and posting its action event commits free
			// text as the selected item, just as pressing Enter would.
			JTextField editor=(JTextField)((JComboBox<?>)part(0,0,5)).getEditor().getEditorComponent();
			editor.setText("pcmeasure.com2.1");
			editor.postActionEvent();
			((JButton)part(0,1,0)).doClick();
		});
		assertEquals("pcmeasure.com2.1",request.get());
		assertEquals("Temperatur: 19.5\u00b0C",((JLabel)part(1,0)).getText());
	}

	@Test
	public void invalidReadingWarnsAndEmptiesLabel() throws Exception{
		listen(4000);
		answer("valid=0;value=0;");
		((JLabel)part(1,0)).setText("Temperatur: 1.0\u00b0C");
		// The label was first set to a reading so this assertion shows that the warning empties
		// it.
		assertEquals("Der empfangene Messwert ist ungültig",query("127.0.0.1"));
		assertEquals("",((JLabel)part(1,0)).getText());
		// A reply that has valid=1 but no value gets the same invalid warning.
		answer("valid=1;");
		((JLabel)part(1,0)).setText("Temperatur: 1.0\u00b0C");
		assertEquals("Der empfangene Messwert ist ungültig",query("127.0.0.1"));
		assertEquals("",((JLabel)part(1,0)).getText());
	}

	@Test
	public void connectionFaultsWarn() throws Exception{
		// Nothing listens yet, so the connection is refused.
		assertEquals("Keine Verbindung möglich",query("127.0.0.1"));
		// The reserved .invalid domain never resolves, which gives the unknown-server warning.
		assertEquals("Unbekannter Server",query("no.such.host.invalid"));
		listen(4000);
		// The connection waits in the backlog unaccepted, so no reply comes and the client times
		// out.
		assertEquals("Verbindungstimeout",query("127.0.0.1"));
		// After the timeout, the client must have closed the socket that was left in the backlog.
		assertTrue(closedByClient());
		// With null, the peer closes without writing, so the client reads end of stream instead of
		// a reply.
		answer(null);
		((JLabel)part(1,0)).setText("Temperatur: 1.0\u00b0C");
		assertEquals("Verbindungsfehler",query("127.0.0.1"));
		assertEquals("",((JLabel)part(1,0)).getText());
	}

	@Test
	public void connectionReadsReplies() throws Exception{
		// Port 0 lets the system choose a free port, which getLocalPort then reports.
		listen(0);
		Connection con=new Connection(new Server("Testserver","127.0.0.1",listener.getLocalPort()));
		CompletableFuture<String> request=answer("valid=1;value=21.4;");
		assertEquals("valid=1;value=21.4;",con.receive("pcmeasure.com1.1"));
		assertEquals("pcmeasure.com1.1",request.get());
		// The keys may come in any order.
		answer("value=19.5;valid=1;");
		Mresult result=con.receiveResult(0,"pcmeasure.com1.1");
		assertEquals(19.5,result.getValue(),0);
		assertTrue(result.isIsvalid());
		// The later duplicate value wins, and valid=0 still yields a parsed value.
		answer("valid=0;value=1;value=2;");
		result=con.receiveResult(0,"pcmeasure.com1.1");
		assertEquals(2,result.getValue(),0);
		assertFalse(result.isIsvalid());
		// A missing value throws NumberFormatException from receiveResult itself.
		answer("valid=1;");
		try{
			con.receiveResult(0,"pcmeasure.com1.1");
			fail("NumberFormatException erwartet");
		}
		catch(NumberFormatException e){
		}
		// No answer is pending, so receive itself times out.
		try{
			con.receive("pcmeasure.com1.1");
			fail("SocketTimeoutException erwartet");
		}
		catch(SocketTimeoutException e){
		}
		assertTrue(closedByClient());
	}

	/**
	 * Öffnet den Gegenpart des Tests auf dem Port, 0 für einen freien
	 */
	private void listen(int port) throws IOException{
		if(listener!=null) listener.close();
		// The socket binds to loopback only with a backlog of 50, so test connections queue even
		// before accept.
		listener=new ServerSocket(port,50,InetAddress.getLoopbackAddress());
	}

	/**
	 * Nimmt eine Verbindung an, liest die Anfragezeile und antwortet mit reply, bei null mit nichts
	 */
	private CompletableFuture<String> answer(String reply){
		// Capturing the listener keeps a later listen() from redirecting this pending accept.
		ServerSocket current=listener;
		return CompletableFuture.supplyAsync(() -> {
			try(Socket socket=current.accept()){
				String line=new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
				if(reply!=null) socket.getOutputStream().write((reply+"\r\n").getBytes());
				return line;
			}
			catch(IOException e){
				// The supplier cannot throw checked exceptions; get() rethrows this wrapped in an
				// ExecutionException.
				throw new UncheckedIOException(e);
			}
		});
	}

	/**
	 * Nimmt die wartende Verbindung an, liest die Anfragezeile und prüft, ob der Client sie danach geschlossen hat
	 */
	private boolean closedByClient() throws IOException{
		try(Socket socket=listener.accept()){
			// With a one-second timeout, a client that keeps the socket open makes read throw
			// instead of hanging the test.
			socket.setSoTimeout(1000);
			BufferedReader reader=new BufferedReader(new InputStreamReader(socket.getInputStream()));
			reader.readLine();
			// A result of -1 means the client closed its side after sending its request.
			return reader.read()==-1;
		}
	}

	/**
	 * Fragt über den Knopf ab und gibt den Titel der Warnung zurück, die danach geschlossen wird
	 */
	private String query(String server) throws Exception{
		SwingUtilities.invokeAndWait(() -> ((JTextField)part(0,0,1)).setText(server));
		// invokeLater lets this thread keep polling while a modal warning holds the click's call
		// open.
		SwingUtilities.invokeLater(() -> ((JButton)part(0,1,0)).doClick());
		// The loop polls at most 100 times with 100 ms pauses, so about 10 seconds pass before it
		// gives up.
		for(int i=0;i<100;i++){
			JDialog dialog=showingDialog();
			if(dialog!=null){
				SwingUtilities.invokeAndWait(dialog::dispose);
				// An empty task flushes events queued after the dialog closed, so any label change
				// is done before the caller asserts.
				SwingUtilities.invokeAndWait(() -> {});
				return dialog.getTitle();
			}
			Thread.sleep(100);
		}
		throw new AssertionError("keine Warnung");
	}

	/**
	 * Gibt den gerade sichtbaren Dialog zurück oder null
	 */
	private static JDialog showingDialog(){
		for(Window window:Window.getWindows()){
			if(window instanceof JDialog && window.isShowing()) return (JDialog)window;
		}
		return null;
	}

	/**
	 * Gibt die Komponente des Fensters auf diesem Pfad von Indizes zurück, wie Requestaction sie liest
	 */
	private Component part(int... path){
		Component component=gui.getContentPane();
		// A changed layout shows up here as a ClassCastException or an index out of range.
		for(int index:path) component=((Container)component).getComponent(index);
		return component;
	}
}
