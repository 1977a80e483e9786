/*
 * Dialog that asks for a name and creates a new personal list holding the stocks given through
 * setStocks. Pressing Enter in the name field or clicking OK runs submit. Submit rejects an empty
 * name or one already stored, showing an error message. Otherwise it saves the list on a
 * background thread and announces it on PersonChangeBus with EVENT_CREATED, so listeners are
 * called from that thread.
 */
package com.garverel.axialfinance.bourse.personlist;

import com.garverel.axialfinance.actionsmarches.ListePerso;
import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.CloseWindowAction;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.axialfinance.persistence.ListePersoDao;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;
import com.garverel.stocksmanager.model.Stock;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class CreateListDialog implements ActionListener
{
	private DialogFrame dialog = new DialogFrame( Messages.getLocalizedString( "lib.createlisteperso" ) );
	/**
	 * These are the stocks copied into the new list. setStocks has to be called before the user
	 * submits, because createList iterates this list.
	 */
	private List<Stock>	stocks;
	private JTextField nameField = new JTextField( 25 );

	public CreateListDialog( String name )
	{
		nameField.setText( name );
		// Makes Enter in the field reach actionPerformed and so submit the name.
		nameField.addActionListener( this );
		JPanel panel = new JPanel( new MigLayout( "ins 0, wrap 1" ) );
		panel.add( new JLabel( Messages.getLocalizedString( "lib.entname" ) + " :" ) );
		panel.add( nameField );

		JButton okBtn = Buttons.createButton( Messages.getLocalizedString( "word.ok" ) );
		okBtn.addActionListener( e -> submit() );
		okBtn.addActionListener( new CloseWindowAction( dialog ) );

		JButton cancelBtn = Buttons.createButton( Messages.getLocalizedString( "verb.cancel" ) );
		cancelBtn.addActionListener( new CloseWindowAction( dialog ) );

		dialog.addCentre( panel );
		dialog.addBas( okBtn, cancelBtn );
	}

	public void setStocks( List<Stock> stocks )
	{
		this.stocks = stocks;
	}

	@Override
	public void actionPerformed( ActionEvent e )
	{
		// Only events from the name field are handled here. The OK button calls submit through its
		// own lambda.
		if ( e.getSource() == nameField )
			submit();
	}

	public void show()
	{
		// The dialog is packed before centring so the placement uses its final size.
		dialog.setPack();
		WindowPlacement.centerOnComponent( ContexteBourse.getPlatform(), dialog );
		dialog.setVisible( true );
	}

	private void submit()
	{
		// Trimming makes a name of only spaces count as empty, and " Tech " is checked and saved
		// as "Tech".
		String name = nameField.getText().trim();

		if (name.isEmpty())
		{
			JOptionPane.showMessageDialog( dialog, Messages.getLocalizedString( "mes.noname" ),
					Messages.getLocalizedString( "word.error" ), JOptionPane.ERROR_MESSAGE );
			return;
		}

		// Uniqueness is checked on the calling thread before the background creation starts.
		if ( new ListePersoDao().existsByName( name ) )
		{
			JOptionPane.showMessageDialog( dialog, Messages.getLocalizedString( "mes.nameused" ),
					Messages.getLocalizedString( "word.error" ), JOptionPane.ERROR_MESSAGE );
			return;
		}

		createList( name );
	}

	private void createList( String name )
	{
		// The DAO work runs off the event thread, so the UI is not blocked.
		new Thread(
				() ->
				{
					ListePersoDao dao = new ListePersoDao();
					ListePerso perso = new ListePerso();
					perso.setNom( name );
					perso.setEditable( true );
					// The list is created first, then its stocks are attached, and the bus hears
					// of it only after every stock is added.
					dao.create( perso );
					for ( Stock s : stocks )
						dao.addStockToList( s, perso );
					// Inside the lambda, this is the dialog itself, which is passed as the event
					// source.
					PersonChangeBus.getInstance().notifyListeners( perso, PersonListener.EVENT_CREATED, this );
				} )
				.start();
	}

}
