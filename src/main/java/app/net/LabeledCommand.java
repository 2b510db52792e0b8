package app.net;

import app.ui.Command;

/**
 * Pairs a display label with a Command; both fields are public and unchecked for null.
 */
public class LabeledCommand
{
 public String label;
 public Command command;

 public LabeledCommand(String label, Command command)
 {
  this.label = label;
  this.command = command;
 }
}
