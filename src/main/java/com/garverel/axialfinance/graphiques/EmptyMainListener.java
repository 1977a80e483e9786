package com.garverel.axialfinance.graphiques;

import javax.swing.JPanel;

/**
 * A GraphEventListener that does nothing on every event, so it can stand in wherever a listener is
 * required.
 */
public class EmptyMainListener extends JPanel implements GraphEventListener {

	@Override
	public void handleEvent01(GraphEvent ev) {
	}

	@Override
	public void handleEvent02(GraphEvent ev) {
	}
	
	@Override
	public void handleEvent03(GraphEvent ev) {
	}

	@Override
	public void handleEvent04(GraphEvent ev) {
	}

	@Override
	public void handleEvent05(GraphEvent ev) {
	}

	@Override
	public void handleEvent06() {
	}

	@Override
	public void handleEvent07(GraphEvent ev) {
	}

	@Override
	public void handleEvent08(GraphEvent ev) {
	}

	@Override
	public void handleEvent09(GraphEvent ev) {
	}

	@Override
	public void handleEvent10(GraphEvent ev) {
	}

	@Override
	public void handleEvent11(GraphEvent ev) {
	}

	@Override
	public void handleEvent12(GraphEvent ev) {
	}

	@Override
	public void handleEvent13(GraphEvent ev) {
	}

	@Override
	public void handleEvent14(GraphEvent ev) {
	}

	@Override
	public void handleEvent15(GraphEvent ev) {
	}

	public void handleEvent37() {
	}

	@Override
	public void handleEvent16(GraphEvent ev) {
	}		
	
	@Override
	public void handleEvent17(GraphEvent ev) {
	}
	
	@Override
	public void handleEvent18(GraphEvent ev) {
	}

    @Override
    public void handleEvent19(GraphEvent e) {
    }

	@Override
	public void handleEvent20(GraphEvent ev) {
	}
	
	@Override
	public void handleEvent21(GraphEvent ev) {
    }

	@Override
	public void handleEvent22(GraphEvent ev) {
	}
		@Override
	public void handleEvent23(GraphEvent ev) {
	}
	
	@Override
	public void handleEvent24(GraphEvent ev) {
	}

	@Override
	public void handleEvent25(GraphEvent ev) {
	}

	@Override
	public void handleEvent26(GraphEvent ev) {
	}
	
	@Override
	public void handleEvent27(GraphEvent ev) {
	}
	
	@Override
	public void handleEvent28(GraphEvent ev) {
	}

	@Override
	public void handleEvent29(GraphEvent e) {
	}

	@Override
	public void handleEvent30(GraphEvent ev) {
	}

	@Override
	public void handleEvent31(GraphEvent e) {
	}

	@Override
	public void handleEvent32(GraphEvent ev) {
	}

	@Override
	public void handleEvent33(GraphEvent ev) {
	}

	@Override
	public void handleEvent34(GraphEvent ev) {
	}

	@Override
	public void handleEvent35(GraphEvent e) {
	}

	@Override
	public void handleEvent36(GraphEvent ev) {
	}
	

}
