package xyz.sylario.sylario.activity;

class EditNewWithEditTextActivity$3 extends Thread {

	final xyz.sylario.sylario.activity.EditNewWithEditTextActivity activity;

	@Override
	public void run() {
		// Splits the GIF into numbered PNG frames off the main thread.
		activity.extractFrames();
	}

	EditNewWithEditTextActivity$3(EditNewWithEditTextActivity activity) {
		super();
		this.activity = activity;
	}
}
