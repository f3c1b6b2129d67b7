package com.selverel.libs.helper;

import android.graphics.Matrix;

import com.selverel.libs.widget.ScrollZoomView;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the registered views on one transform. Each view shows the common matrix, after its own
 * offset matrix if it has one: view matrix = common matrix x offset, so a view whose content is
 * shifted against the others (a frame around the photo) still lines up with them. When a view's
 * matrix changes (pan, zoom, animation), the common matrix follows it and goes to every other view;
 * setMatrix sets it from outside (the GL view's matrix).
 */
public class SynchMatrixListener implements ScrollZoomView.OnMatrixChangedListener {

	static class Entry {
		ScrollZoomView view;
		Matrix offset;
		Matrix inverse;
	}

	CopyOnWriteArrayList<Entry> mEntries = new CopyOnWriteArrayList<Entry>();
	Matrix mMatrix = new Matrix();
	boolean mHasMatrix;
	/** True while this is setting matrices, so the views' own reports are not sent round again. */
	boolean mUpdating;

	public void add(ScrollZoomView view) {
		add(view, null);
	}

	/**
	 * Registers the view with an offset matrix (null for none) and gives it the common matrix, if
	 * there is one yet.
	 */
	public void add(ScrollZoomView view, Matrix offset) {
		Entry e = new Entry();
		e.view = view;
		if (offset != null) {
			e.offset = new Matrix(offset);
			e.inverse = new Matrix();
			offset.invert(e.inverse);
		}
		mEntries.add(e);
		view.addOnMatrixChangedListener(this);

		if (mHasMatrix) {
			mUpdating = true;
			apply(e);
			mUpdating = false;
		}
	}

	public void remove(ScrollZoomView view) {
		for (Entry e : mEntries) {
			if (e.view == view)
				mEntries.remove(e);
		}
		view.removeOnMatrixChangedListener(this);
	}

	/**
	 * Sets the common matrix on every view.
	 */
	public void setMatrix(Matrix matrix) {
		mUpdating = true;
		mMatrix.set(matrix);
		mHasMatrix = true;
		for (Entry e : mEntries)
			apply(e);
		mUpdating = false;
	}

	@Override
	public void onMatrixChanged(ScrollZoomView who, Matrix matrix) {
		if (mUpdating)
			return;

		Entry from = null;
		for (Entry e : mEntries) {
			if (e.view == who)
				from = e;
		}
		if (from == null)
			return;

		mUpdating = true;
		mMatrix.set(matrix);
		if (from.inverse != null)
			mMatrix.preConcat(from.inverse);
		mHasMatrix = true;
		for (Entry e : mEntries) {
			if (e != from)
				apply(e);
		}
		mUpdating = false;
	}

	private void apply(Entry e) {
		Matrix m = new Matrix(mMatrix);
		if (e.offset != null)
			m.preConcat(e.offset);
		e.view.setInnerTransformMatrix(m);
	}
}
