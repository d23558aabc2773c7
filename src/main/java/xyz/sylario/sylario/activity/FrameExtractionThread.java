package xyz.sylario.sylario.activity;

/**
 * Runs extractFrames on its own thread. writeFrames and the colour guess read the frames it
 * writes.
 */
class FrameExtractionThread extends Thread {

	final xyz.sylario.sylario.activity.EditNewWithEditTextActivity activity;

	@Override
	public void run() {
		// Splits the GIF into numbered PNG frames off the main thread.
		activity.extractFrames();
	}

	FrameExtractionThread(EditNewWithEditTextActivity activity) {
		super();
		this.activity = activity;
	}
}
