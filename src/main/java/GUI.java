/*
 * Builds the query window as two halves: a settings side with a server address field, a fixed
 * port, an editable sensor-port list and a request button, and a display side with one large
 * label. Pressing the button reads the address and the selected sensor port back out of the
 * settings panel by child index. It then opens a Connection to that address on port 4000, sends
 * the port name, and turns the reply into a temperature text or a warning dialog. Every network
 * request runs synchronously inside the button handler.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class GUI extends JFrame{
	private JPanel selectpanel;
	private JPanel showpanel;
	private JPanel select_top;
	private JPanel select_bottom;
	private static final long serialVersionUID = -4343649096104547217L;

	public GUI(){
		super("Messwertabfrage");
		openWindow();
	}
	/**
	 * Erzeugt das Interface des Programms
	 */
	public void openWindow(){
		JFrame.setDefaultLookAndFeelDecorated(true);
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		this.setLocation(300, 200);
		this.getContentPane().setBackground(new Color(200,200,200));
		this.getContentPane().setSize(new Dimension(600,160));
		this.setResizable(false);
		// One row, two columns, so the first panel added (selectpanel) goes on the left and
		// showpanel on the right.
		this.getContentPane().setLayout(new GridLayout(1,2));
		selectpanel= new JPanel();
		showpanel=new JPanel ();
		selectpanel.setLayout(new BoxLayout(selectpanel,BoxLayout.PAGE_AXIS));
		showpanel.setLayout(new BoxLayout(showpanel,BoxLayout.PAGE_AXIS));
		// Kept in a field because Requestaction looks up the address field and the port list
		// inside this panel by index.
		select_top=selectpanel_top();
		select_bottom=selectpanel_bottom();
		selectpanel.add(select_top);
		selectpanel.add(select_bottom);
		showpanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Anzeige"),BorderFactory.createEmptyBorder(5,5,5,5)));
		// The only child of showpanel, so Requestaction finds it as component 0.
		JLabel area=new JLabel("");
		area.setFont(new Font (Font.DIALOG,Font.PLAIN,25));
		showpanel.add(area);
		this.getContentPane().add(selectpanel);
		this.getContentPane().add(showpanel);
		this.pack();
		this.setVisible(true);
	}
	/**
	 * Der obere Teil des Einstellungspanels
	 * @return JPanel
	 */
	public JPanel selectpanel_top(){
		JPanel top= new JPanel();
		// The grid fills row by row in add order, giving indices 0 to 7; the address field ends up
		// at 1 and the port list at 5.
		top.setLayout(new GridLayout(4,2,5,5));
		top.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Server auswählen"),BorderFactory.createEmptyBorder(5,5,5,5)));
		JLabel server=new JLabel("Server:");
		JLabel port= new JLabel("Port:");
		JLabel id= new JLabel ("Mess-Anschluß:");
		JLabel typ= new JLabel("Sensor-Typ");
		JTextField server_text=new JTextField();
		server_text.setText("192.168.1.199");
		// Display only: the listener never reads this label and always connects to the literal
		// 4000.
		JLabel port_text= new JLabel ("4000");
		String []measureports=new String []{"pcmeasure.com1.1","pcmeasure.com1.2"};
		JComboBox measureport_text=new JComboBox<String>(measureports);
		// Editable, so a port name that isn't in the list can be typed in; getSelectedItem then
		// returns the typed text.
		measureport_text.setEditable(true);
		measureport_text.setSelectedIndex(0);
		JLabel types_text=new JLabel("Temperatur");
		top.add(server);
		top.add(server_text);
		top.add(port);
		top.add(port_text);
		top.add(id);
		top.add(measureport_text);
		top.add(typ);
		top.add(types_text);
		return top;
	}
	/**
	 * Gibt den unteren Teil des Einstellungspanels zurück
	 * Führt den Anfragevorgang aus
	 * @return JPanel
	 */
	public JPanel selectpanel_bottom(){
		JPanel bottom=new JPanel();
		bottom.setLayout(new BoxLayout(bottom, BoxLayout.LINE_AXIS));
		JButton request=new JButton("Abfragen");
		request.addActionListener(new Requestaction());
		bottom.add(request);
		return bottom;
	}
	/**
	 * An inner class so it can reach select_top, showpanel and getContentPane of the enclosing
	 * frame.
	 */
	public class Requestaction implements ActionListener{
		public void actionPerformed(ActionEvent event) 
		{
			// These casts depend on the add order in selectpanel_top; moving a component there
			// makes them fail with ClassCastException.
			JTextField serverfield=(JTextField) select_top.getComponent(1);
			@SuppressWarnings("unchecked")
			JComboBox<String> idfield=(JComboBox<String>) select_top.getComponent(5);
			Server server=new Server ("Testserver",serverfield.getText(),4000);
			Connection con=new Connection(server);
			JLabel area=(JLabel)showpanel.getComponent(0);
			try{
				// Type 0 is passed through unchanged into the Mresult; the call blocks the event
				// thread until the reply arrives or the 2000 ms read timeout in Connection runs
				// out.
				Mresult result=con.receiveResult(0,(String)idfield.getSelectedItem());
				if(result.isIsvalid()){
					 // (char)176 is the degree sign, so a value of 21.5 shows as "Temperatur:
					 // 21.5°C".
					 area.setText(new StringBuffer("Temperatur: ").append(result.getValue()).append((char)176).append('C').toString());
				}
				else
				{
					JOptionPane.showMessageDialog(getContentPane(),"Bitte überprüfen Sie die Mess-Sensoren","Der empfangene Messwert ist ungültig", JOptionPane.WARNING_MESSAGE);
					 area.setText("");
				}
				showpanel.updateUI();
			}
			catch (ConnectException e){
				 // The specific socket exceptions are subclasses of IOException and must be caught
				 // before it. In these four connection cases the previous reading stays on the
				 // label.
				 JOptionPane.showMessageDialog(getContentPane(),"Bitte überprüfen Sie die Einstellungen","Keine Verbindung möglich", JOptionPane.WARNING_MESSAGE);
				}
			catch(UnknownHostException e){
				 JOptionPane.showMessageDialog(getContentPane(),"Bitte überprüfen Sie die Einstellungen","Unbekannter Server", JOptionPane.WARNING_MESSAGE);
			}
			
			catch (SocketTimeoutException e){
				 JOptionPane.showMessageDialog(getContentPane(),"Bitte überprüfen Sie die Einstellungen","Verbindungstimeout", JOptionPane.WARNING_MESSAGE);
			}
			catch (IOException e){
				 JOptionPane.showMessageDialog(getContentPane(),"Bitte überprüfen Sie die Einstellungen","Verbindungsfehler", JOptionPane.WARNING_MESSAGE);
			}
			catch (NumberFormatException e){
				 // Raised by Double.parseDouble when the reply has no "value" field (rec stays "")
				 // or its text isn't numeric; the old reading is cleared.
				 JOptionPane.showMessageDialog(getContentPane(),"Bitte überprüfen Sie die Mess-Sensoren","Der empfangene Messwert ist ungültig", JOptionPane.WARNING_MESSAGE);
				 area.setText("");
			}
			catch (NullPointerException e){
				// fehlende Antwort oder Auswahl wird als Verbindungsfehler gemeldet
				 JOptionPane.showMessageDialog(getContentPane(),"Bitte überprüfen Sie die Einstellungen","Verbindungsfehler", JOptionPane.WARNING_MESSAGE);
				 area.setText("");
			}
			
		}
	}

}
