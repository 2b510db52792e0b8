/*
 * Holds a soft key's label and the Task that the screens attach to it.
 */
package app.net;

import app.ui.Task;

/**
 * Pairs a display label with a Task; both fields are public and unchecked for null.
 */
public class Command
{
 public String label;
 public Task action;

 public Command(String label, Task action)
 {
  this.label = label;
  this.action = action;
 }
}
