/*
 * Runs the computer's move search on a background thread and reports the chosen index through
 * onFinish. start marks a run active, calls prepareSearch, arms a one-shot Timer that calls
 * stopSearch once the difficulty's time budget is spent, and starts the thread that calls
 * findBestMove. Every write to running, cancelled and timer happens under lock, and the thread
 * clears the timer and running when the search returns or throws, so a later start can run again.
 * The static accessors let the anonymous inner classes reach the private fields.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

public final class MoveAnimator {
	private final Object lock = new Object();
	private final MoveSelector engine;
	/**
	 * Called directly on the search thread while lock is held; BoardCanvas passes a TimerTask
	 * here, whose run is called rather than scheduled.
	 */
	private final Runnable onFinish;
	private boolean running;
	/**
	 * When set at the end of a search, waiters on lock are notified instead of onFinish being
	 * called.
	 */
	private boolean cancelled;
	private Timer timer;
	/**
	 * Written by the search thread and read by BoardCanvas in paint after onFinish has run.
	 */
	public int bestMove;
	
	public MoveAnimator(MoveSelector engine, Runnable onFinish) {
		this.engine = engine;
		this.onFinish = onFinish;
	}

	/**
	 * A call while a search is running only prints code 0. After getTiming(difficulty).duration ms, a
	 * one-shot task calls stopSearch under the lock, and only while still running.
	 */
	public final void start(final int difficulty) {
		synchronized (this.lock) {
			if (this.running) {
				MathUtil.printCode(0);
			} else {
				this.running = true;
				this.cancelled = false;
				this.engine.prepareSearch();
				this.timer = new Timer();
				this.timer.schedule(new TimerTask() {
					private final MoveAnimator animator;
					
					{
						this.animator = MoveAnimator.this;
					}

					public final void run() {
						synchronized(MoveAnimator.getLock(this.animator)) {
							// A search that already finished has cleared running, so stopSearch
							// isn't called late.
							if(MoveAnimator.isRunning(this.animator)) {
								MoveAnimator.getEngine(this.animator).stopSearch();
							}
						}
					}
				}, this.engine.board.getTiming(difficulty).duration);

				Thread thread;
				(thread = new Thread() {
					private final int searchDifficulty;
					private final MoveAnimator animator;

					{
						this.animator = MoveAnimator.this;
						this.searchDifficulty = difficulty;
					}

					public final void run() {
						try {
							// bestMove is written before the lock is taken. onFinish, which reads it,
							// runs later.
							MoveAnimator.setBestMove(this.animator, MoveAnimator.getEngine(this.animator)
									.findBestMove(this.searchDifficulty));
							synchronized (MoveAnimator.getLock(this.animator)) {
								// The timer is cancelled before running is cleared, so its pending
								// stop can't hit a later search.
								MoveAnimator.getTimer(this.animator).cancel();
								MoveAnimator.setTimer(this.animator, null);
								MoveAnimator.setRunning(this.animator, false);
								if (MoveAnimator.isCancelled(this.animator)) {
									MoveAnimator.getLock(this.animator).notifyAll();
								} else {
									MoveAnimator.getOnFinish(this.animator).run();
								}

							}
						} catch (Throwable e) {
							MathUtil.printError(e);
							// A failed search ends the run too, so a later start can search again.
							synchronized (MoveAnimator.getLock(this.animator)) {
								// The timer may already be null if the exception came after it was
								// cleared, such as from onFinish.
								if (MoveAnimator.getTimer(this.animator) != null) {
									MoveAnimator.getTimer(this.animator).cancel();
									MoveAnimator.setTimer(this.animator, null);
								}
								MoveAnimator.setRunning(this.animator, false);
							}
						}
						
					}
				}).setPriority(1);
				thread.start();
			}

		}
	}

	public static final Object getLock(MoveAnimator animator) {
		return animator.lock;
	}

	public static final boolean isRunning(MoveAnimator animator) {
		return animator.running;
	}

	public static final MoveSelector getEngine(MoveAnimator animator) {
		return animator.engine;
	}

	public static final int setBestMove(MoveAnimator animator, int bestMove) {
		return animator.bestMove = bestMove;
	}

	public static final Timer getTimer(MoveAnimator animator) {
		return animator.timer;
	}

	public static final Timer setTimer(MoveAnimator animator, Timer timer) {
		return animator.timer = timer;
	}

	public static final boolean setRunning(MoveAnimator animator, boolean running) {
		return animator.running = running;
	}

	public static final boolean isCancelled(MoveAnimator animator) {
		return animator.cancelled;
	}

	public static final Runnable getOnFinish(MoveAnimator animator) {
		return animator.onFinish;
	}
}
