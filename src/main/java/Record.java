/**
 * Pairs a short id with its target Wave and a done flag that starts false.
 */
public final class Record {
  public short id;
  public boolean done;
  public Wave target;
  
  public Record(short id, Wave wave) {
	  this.id = id;
	  this.target = wave;
	  this.done = false;
  }
  
}
