/*
 * Checks that the single argument names one of the two analysis screens, then builds that screen's
 * panel and shows it in a centred 700 by 400 window whose closing ends the program. Any other
 * argument count or name prints the usage line and returns without opening a window.
 */
package com.ca.siteminder.smanalysismain.gui;

import com.ca.siteminder.arcotflow.gui.ArcotFlowLogAnalysisMainFrame;
import com.ca.siteminder.l7ssglog.gui.LogAnalysisMainFrame_L7SSGLog;
import com.ca.siteminder.policytraceanalysis.gui.TraceLogAnalysisMainPanel_Abstract;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Opens one analysis screen in a window: "ArcotFlow" for the Arcot flow log, "L7SSG" for the API
 * gateway log.
 */
public class LogAnalysisScreenMain {

	public static void main(String[] args) {
		if (args.length != 1 || !(args[0].equals("ArcotFlow") || args[0].equals("L7SSG"))) {
			System.out.println("Usage is : " + LogAnalysisScreenMain.class.getName() + " ArcotFlow|L7SSG");
			return;
		}
		final String screen = args[0];
		// invokeLater runs show on the Swing event dispatch thread, where the panel and frame are
		// created.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				show(screen);
			}
		});
	}

	static void show(String screen) {
		TraceLogAnalysisMainPanel_Abstract panel;
		if (screen.equals("ArcotFlow")) {
			panel = new ArcotFlowLogAnalysisMainFrame();
		} else {
			panel = new LogAnalysisMainFrame_L7SSGLog();
		}
		JFrame frame = new JFrame(screen + " Log Analysis");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().add(panel);
		frame.setSize(700, 400);
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}
}
