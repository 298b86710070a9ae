/*
 * Keeps one page of up to four cubes in fixed slots and lets the user reorder them by dragging.
 * Slots fill front to back through add, and neighbouring pages are reached through the parent
 * category's cubePages list. initCubeView must run first, since it stores the layout that the drag
 * listener, insertCube and copyCube add views to; removeCubeView undoes it. On a drop, the
 * listener computes a position halfway between neighbouring cubes, then moveCube or copyCube sorts
 * the affected cubes and writes them back into slots, and each existing slot is updated in place
 * with its slot ordinal as position.
 */
package si.elrarix.biview.classes.main;

import android.view.DragEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import si.elrarix.biview.interfaces.LoadCubeListener;
import si.elrarix.biview.utils.ViewUtils;

public class CubePage {
	public enum Position {
		FIRST, SECOND, THIRD, FOURTH;
		/**
		 * Maps 0, 1 and 2 to the first three slots; any other index, negative or above 2, yields
		 * FOURTH.
		 */
		public static Position fromIndex(int index){
			Position rslt = Position.FOURTH;
			switch(index){
			case 0:
				rslt = Position.FIRST;
				break;
			case 1:
				rslt = Position.SECOND;
				break;
			case 2:
				rslt = Position.THIRD;
				break;
			}
			return rslt;
		}
	}
	/**
	 * Set only by the constructor; moveCube and copyCube use it to locate this page's neighbours
	 * in parent.cubePages.
	 */
	private int pageIndex;
	
	CubeCategory parent;
	/**
	 * Slots in display order, where null means empty; add fills them from cube1 onward.
	 */
	Cube cube1, cube2, cube3, cube4;
	LinearLayout vPage;	
	
	/**
	 * Set by setRefresh and never cleared here; copyCube sets it on the page it appends.
	 */
	private boolean refresh;
	
	public CubePage(CubeCategory p, int pageI){
		super();
		parent = p;
		cube1 = cube2 = cube3 = cube4 = null;
		pageIndex = pageI;
		refresh = false;
	}
	
	/**
	 * The layout is stored only when it is a LinearLayout; each present cube then builds its view
	 * in it at its own slot.
	 */
	public void initCubeView(View parent){
		if(parent instanceof LinearLayout){
			vPage = (LinearLayout)parent;
		}				
		if(cube1 != null) cube1.initCubeView(parent, CubePage.Position.FIRST);
		if(cube2 != null) cube2.initCubeView(parent, CubePage.Position.SECOND);
		if(cube3 != null) cube3.initCubeView(parent, CubePage.Position.THIRD);
		if(cube4 != null) cube4.initCubeView(parent, CubePage.Position.FOURTH);
		
		// The listener is created after the cube views, so its constructor's getLastCubeIndex sees
		// the current slots.
		vPage.setOnDragListener(new CubePageDragListener());		
	}
	
	public void removeCubeView(){
		// The listener is detached while the layout reference is still held; a page that never got
		// a view skips this.
		if(vPage != null) vPage.setOnDragListener(null);
		vPage = null;		
		if(cube1 != null) cube1.removeCubeView();
		if(cube2 != null) cube2.removeCubeView();
		if(cube3 != null) cube3.removeCubeView();
		if(cube4 != null) cube4.removeCubeView();
	}
	
	public void setOnCubeListener(LoadCubeListener listener){
		if(cube1 != null) cube1.setOnCubeListener(listener);
		if(cube2 != null) cube2.setOnCubeListener(listener);
		if(cube3 != null) cube3.setOnCubeListener(listener);
		if(cube4 != null) cube4.setOnCubeListener(listener);
	}
	
	public void add(Cube cube){
		// Fills the first empty slot; when all four are taken the cube is ignored without notice,
		// so a caller that must not lose it checks isFull first.
		if(cube1 == null) cube1 = cube;
		else if (cube2 == null) cube2 = cube;
		else if (cube3 == null) cube3 = cube;
		else if (cube4 == null) cube4 = cube;
	}
	
	public boolean isFull(){
		return (cube1 != null && cube2 != null && cube3 != null && cube4 != null);
	}
	
	public void setRefresh(){
		refresh = true;
	}
	
	public boolean getRefresh(){
		return refresh;
	}
	
	public Cube getCube(Position position){
		Cube rslt = null;
		switch(position){
		case FIRST:
			rslt = cube1;
			break;
		case SECOND:
			rslt = cube2;
			break;
		case THIRD:
			rslt = cube3;
			break;
		case FOURTH:
			rslt = cube4;
			break;
		}
		return rslt;
	}
	
	public Cube getFirstCube(){
		if(cube1 != null) return cube1;
		else if(cube2 != null) return cube2;
		else if(cube3 != null) return cube3;
		else if(cube4 != null) return cube4;
		else return null;
	}
	
	public Cube getLastCube(){
		if(cube4 != null) return cube4;
		else if(cube3 != null) return cube3;
		else if(cube2 != null) return cube2;
		else if(cube1 != null) return cube1;
		else return null;
	}
	
	/**
	 * Returns 3 when cube4 or cube3 is set, otherwise 2 for cube2, 1 for cube1 and 0 for an empty
	 * page; the drag listener uses it as the highest child index the placeholder may move to.
	 */
	public int getLastCubeIndex(){
		if(cube4 != null) return 3;
		else if(cube3 != null) return 3;
		else if(cube2 != null) return 2;
		else if(cube1 != null) return 1;
		else return 0;
	}
	
	Cube getPreviousPageCube(Position position){
		if(position == null) position = Position.FOURTH;
		Cube rslt = null;
		if(parent != null){
			CubePage previous = null;
			// This page is matched with equals, which compares slot contents and parent rather
			// than identity; the result is null when this page comes first, is not in the list, or
			// parent is null.
			for(CubePage cp : parent.cubePages){
				if(this.equals(cp)){
					if(previous != null){
						rslt = previous.getCube(position);
					}
					break;
				}
				else previous = cp;
			}
		}
		return rslt;
	}
	
	Cube getNextPageCube(Position position){
		if(position == null) position = Position.FIRST;
		Cube rslt = null;
		if(parent != null){
			boolean found = false;
			// found turns true on this page's match, so the next iteration reads the following
			// page; the result stays null when this page is last.
			for(CubePage cp : parent.cubePages){
				if(found){
					rslt = cp.getCube(position);
					break;
				}
				if(this.equals(cp)) found = true;
			}
		}
		return rslt;
	}
	
	/**
	 * Only the first slot crosses a page boundary, taking the previous page's fourth cube; the
	 * other slots return the slot to their left, which may be null.
	 */
	Cube getPreviousCube(Position position){
		Cube rslt = null;
		switch(position){
		case FIRST:
			rslt = getPreviousPageCube(Position.FOURTH);
			break;
		case SECOND:
			rslt = cube1;
			break;
		case THIRD:
			rslt = cube2;
			break;
		case FOURTH:
			rslt = cube3;
			break;
		}
		return rslt;
	}
	
	/**
	 * Only the fourth slot crosses a page boundary, taking the next page's first cube; the other
	 * slots return the slot to their right, which may be null.
	 */
	Cube getNextCube(Position position){
		Cube rslt = null;
		switch(position){
		case FIRST:
			rslt = cube2;
			break;
		case SECOND:
			rslt = cube3;
			break;
		case THIRD:
			rslt = cube4;
			break;
		case FOURTH:
			rslt = getNextPageCube(Position.FIRST);
			break;
		}
		return rslt;
	}
	
	/**
	 * Copies are returned so callers can sort and read them while the slot cubes are overwritten
	 * through updateData; empty slots are skipped, so a list index need not match a slot index.
	 */
	private List<Cube> getCubesClone(){
		List<Cube> rslt = new ArrayList<Cube>(4);
		if(cube1 != null)rslt.add(cube1.copyCube());
		if(cube2 != null)rslt.add(cube2.copyCube());
		if(cube3 != null)rslt.add(cube3.copyCube());
		if(cube4 != null)rslt.add(cube4.copyCube());
		return rslt;
	}
	
	/**
	 * A null argument gives false even when some slots are empty.
	 */
	public boolean contains(Cube c){
		boolean rslt = false;
		if(c != null){
			if(c.equals(cube1) || c.equals(cube2) || c.equals(cube3) || c.equals(cube4)){
				rslt = true;
			}
		}
		return rslt;
	}
	
	/**
	 * Moves the cube at initial to destination and shifts the cubes between them one slot back
	 * toward initial: for slots A,B,C,D, FIRST to THIRD gives B,C,A,D and FOURTH to SECOND gives
	 * A,D,B,C. Equal arguments change nothing, and only references move, so no view or position is
	 * updated here.
	 */
	void fixCubeViewPosition(Position initial, Position destination){
		Cube temp;
		switch(initial){
		case FIRST:
			switch(destination){
			case SECOND:
				temp = cube1;
				cube1 = cube2;
				cube2 = temp;
				break;
			case THIRD:
				temp = cube1;
				cube1 = cube2;
				cube2 = cube3;
				cube3 = temp;
				break;
			case FOURTH:
				temp = cube1;
				cube1 = cube2;
				cube2 = cube3;
				cube3 = cube4;
				cube4 = temp;
				break;
			}
			break;
		case SECOND:
			switch(destination){
			case FIRST:
				temp = cube2;
				cube2 = cube1;
				cube1 = temp;					
				break;
			case THIRD:
				temp = cube2;
				cube2 = cube3;
				cube3 = temp;
				break;
			case FOURTH:
				temp = cube2;
				cube2 = cube3;
				cube3 = cube4;
				cube4 = temp;
				break;
			}
			break;
		case THIRD:
			switch(destination){
			case FIRST:
				temp = cube3;
				cube3 = cube2;
				cube2 = cube1;
				cube1 = temp;					
				break;
			case SECOND:
				temp = cube3;
				cube3 = cube2;
				cube2 = temp;
				break;
			case FOURTH:
				temp = cube3;
				cube3 = cube4;
				cube4 = temp;
				break;
			}
			break;
		case FOURTH:
			switch(destination){
			case FIRST:
				temp = cube4;
				cube4 = cube3;
				cube3 = cube2;
				cube2 = cube1;
				cube1 = temp;					
				break;
			case SECOND:
				temp = cube4;
				cube4 = cube3;
				cube3 = cube2;
				cube2 = temp;
				break;
			case THIRD:
				temp = cube4;
				cube4 = cube3;
				cube3 = temp;
				break;
			}
			break;
		}
	}
	
	/**
	 * Uses the same fields that equals compares, the four slots and parent, and leaves out
	 * pageIndex, the view and the refresh flag, so pages with equal contents in the same category
	 * hash and compare equal.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((cube1 == null) ? 0 : cube1.hashCode());
		result = prime * result + ((cube2 == null) ? 0 : cube2.hashCode());
		result = prime * result + ((cube3 == null) ? 0 : cube3.hashCode());
		result = prime * result + ((cube4 == null) ? 0 : cube4.hashCode());
		result = prime * result + ((parent == null) ? 0 : parent.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CubePage other = (CubePage) obj;
		if (cube1 == null) {
			if (other.cube1 != null)
				return false;
		} else if (!cube1.equals(other.cube1))
			return false;
		if (cube2 == null) {
			if (other.cube2 != null)
				return false;
		} else if (!cube2.equals(other.cube2))
			return false;
		if (cube3 == null) {
			if (other.cube3 != null)
				return false;
		} else if (!cube3.equals(other.cube3))
			return false;
		if (cube4 == null) {
			if (other.cube4 != null)
				return false;
		} else if (!cube4.equals(other.cube4))
			return false;
		if (parent == null) {
			if (other.parent != null)
				return false;
		} else if (!parent.equals(other.parent))
			return false;
		return true;
	}

	/**
	 * Shifts the page right by one and puts cube's data into the first slot, returning a copy of
	 * what the fourth slot held, or null when it was empty or cube is null. Slots are handled from
	 * the fourth down, so each reads its left neighbour before that one is overwritten. Example:
	 * A,B,C with the fourth empty and cube X gives a new fourth cube copied from C, then B, A and
	 * X move into the others, leaving X,A,B,C and returning null.
	 */
	public Cube insertCube(Cube cube){
		Cube rslt = null;
		if(cube != null){			
			if(cube4 != null){
				// Copied before updateData overwrites the fourth slot, so the returned cube keeps
				// the pushed-out data.
				rslt = cube4.copyCube();
				cube4.updateData(cube3);
				cube4.setPosition(Position.FOURTH.ordinal());
				cube4.updateCubeView();
			}
			else if(cube3 != null){
				// An empty slot gets a new cube with its own view on vPage instead of an update.
				cube4 = cube3.copyCube();
				cube4.setPosition(Position.FOURTH.ordinal());
				cube4.initCubeView(vPage, Position.FOURTH);
			}
			if(cube3 != null){
				cube3.updateData(cube2);
				cube3.setPosition(Position.THIRD.ordinal());
				cube3.updateCubeView();
			}
			else if(cube2 != null){
				cube3 = cube2.copyCube();
				cube3.setPosition(Position.THIRD.ordinal());
				cube3.initCubeView(vPage, Position.THIRD);
			}
			if(cube2 != null){
				cube2.updateData(cube1);
				cube2.setPosition(Position.SECOND.ordinal());
				cube2.updateCubeView();
			}
			else if(cube1 != null){
				cube2 = cube1.copyCube();
				cube2.setPosition(Position.SECOND.ordinal());
				cube2.initCubeView(vPage, 	Position.SECOND);
			}
			if(cube1 != null){
				cube1.updateData(cube);
				cube1.setPosition(Position.FIRST.ordinal());
				cube1.updateCubeView();
			}
			else{
				cube1 = cube.copyCube();
				cube1.setPosition(Position.FIRST.ordinal());
				cube1.initCubeView(vPage, Position.FIRST);
			}
		}

		return rslt;
	}
	
	/**
	 * Inserts a cube from another category at position x. When the page is full, the five sorted
	 * cubes refill the four slots and the fifth ripples forward: each following page's insertCube
	 * takes it into its first slot and returns that page's overflow. When space remains, the
	 * merged sorted list refills the slots and empty slots get new cube views.
	 */
	void copyCube(Cube cube, float x){
		if(cube != null && parent != null){
			cube.setPosition(x);
			cube.updateCategory(parent);
			cube.insertCube();
			
			if(this.isFull()){
				List<Cube> cubes = new ArrayList<Cube>(5);
				cubes.addAll(getCubesClone());
				cubes.add(cube.copyCube());
				// Four slot copies plus the new cube make five entries, so after the four guarded
				// writes below index is 4 and cubes.get(index) reads the entry sorted last.
				Collections.sort(cubes, new Cube.PositionComparator());
				int index = 0;
				int max = cubes.size();
				
				if(index < max) {cube1.updateData(cubes.get(index)); cube1.setPosition(Position.FIRST.ordinal()); cube1.updateCubeView(); index++;}
				if(index < max) {cube2.updateData(cubes.get(index)); cube2.setPosition(Position.SECOND.ordinal()); cube2.updateCubeView(); index++;}
				if(index < max) {cube3.updateData(cubes.get(index)); cube3.setPosition(Position.THIRD.ordinal()); cube3.updateCubeView(); index++;}
				if(index < max) {cube4.updateData(cubes.get(index)); cube4.setPosition(Position.FOURTH.ordinal()); cube4.updateCubeView(); index++;}
				
				// the cube pushed out of this page shifts through the following pages
				Cube last = cubes.get(index);
				
				// Only pages after this one change; once a page has room, insertCube returns null,
				// and every later call receives null and leaves its page unchanged.
				max = parent.cubePages.size();
				
				for(index = pageIndex+1; index<max; index++){
					last = parent.cubePages.get(index).insertCube(last);
				}

				// When a cube is still left after the last page, a page holding it is appended at
				// index equal to the list size and flagged for refresh.
				if(last != null){
					CubePage page = new CubePage(parent, parent.cubePages.size());
					page.add(last);
					page.setRefresh();
					parent.cubePages.add(page);
				}
				
				// Tells the category's adapter that pages changed, including any page appended
				// above.
				parent.aAdapter.notifyDataSetChanged();
				
			}
			else{
				// The page is not full, so the merged list has at most four entries and no cube
				// overflows; the cube itself is added, but any slot created from it holds a copy.
				List<Cube> cubes = new ArrayList<Cube>(4);
				cubes.addAll(getCubesClone());
				cubes.add(cube);
				Collections.sort(cubes, new Cube.PositionComparator());
				int index = 0;
				int max = cubes.size();
				
				if(index < max) {
					// An empty slot becomes a new copied cube with its own view, while occupied
					// slots are updated in place.
					if(cube1 == null) {
						cube1 = cubes.get(index).copyCube();
						cube1.initCubeView(vPage, Position.FIRST);
					}
					else{
						cube1.updateData(cubes.get(index)); 
						cube1.setPosition(Position.FIRST.ordinal()); 
						cube1.updateCubeView(); 
					}
					index++;
				}
				if(index < max){
					if(cube2 == null){
						cube2 = cubes.get(index).copyCube();
						cube2.initCubeView(vPage, Position.SECOND);
					}
					else{
						cube2.updateData(cubes.get(index)); 
						cube2.setPosition(Position.SECOND.ordinal()); 
						cube2.updateCubeView(); 
					}
					index++;
				}
				if(index < max){
					if(cube3 == null){
						cube3 = cubes.get(index).copyCube();
						cube3.initCubeView(vPage, Position.THIRD);
					}
					else{
						cube3.updateData(cubes.get(index)); 
						cube3.setPosition(Position.THIRD.ordinal());
						cube3.updateCubeView(); 
					}
					index++;
				}
				if(index < max){
					if(cube4 == null){
						cube4 = cubes.get(index).copyCube();
						cube4.initCubeView(vPage, Position.FOURTH);
					}
					else{
						cube4.updateData(cubes.get(index));
						cube4.setPosition(Position.FOURTH.ordinal()); 
						cube4.updateCubeView(); 
					}
					index++;
				}
			}
			
			// Runs after either branch has placed the cube.
			cube.notifyCubeCopy();
		}
	}
	
	/**
	 * Repositions a cube within this category by sorting the cubes of the previous, current and
	 * next pages together and writing them back into those pages in order, so a cube can cross
	 * into a neighbouring page. The cube count does not change, so the sorted list refills as many
	 * slots as it came from.
	 */
	void moveCube(Cube cube, float x){
		if(cube != null && parent != null){
			// x is set before the clones are taken, so if cube is one of the gathered slot objects
			// its clone already carries the new position.
			cube.setPosition(x);
			cube.savePosition();
			
			List<Cube> cubes = new ArrayList<Cube>(12);
			// A null neighbour leaves that side out of both gathering and refilling.
			CubePage previous = parent.getCubePage(pageIndex-1);
			CubePage next = parent.getCubePage(pageIndex+1);
			if(previous != null) cubes.addAll(previous.getCubesClone());
			cubes.addAll(getCubesClone());
			if(next != null) cubes.addAll(next.getCubesClone());
			
			// Collections.sort is stable, so cubes with equal positions keep the previous,
			// current, next gathering order.
			Collections.sort(cubes, new Cube.PositionComparator());
			int index = 0;
			int max = cubes.size();
			if(previous != null){
				if(index < max) {previous.cube1.updateData(cubes.get(index)); previous.cube1.setPosition(Position.FIRST.ordinal()); previous.cube1.updateCubeView(); index++;}
				if(index < max) {previous.cube2.updateData(cubes.get(index)); previous.cube2.setPosition(Position.SECOND.ordinal()); previous.cube2.updateCubeView(); index++;}
				if(index < max) {previous.cube3.updateData(cubes.get(index)); previous.cube3.setPosition(Position.THIRD.ordinal()); previous.cube3.updateCubeView(); index++;}
				if(index < max) {previous.cube4.updateData(cubes.get(index)); previous.cube4.setPosition(Position.FOURTH.ordinal()); previous.cube4.updateCubeView(); index++;}
			}
			
			if(index < max) {cube1.updateData(cubes.get(index)); cube1.setPosition(Position.FIRST.ordinal()); cube1.updateCubeView(); index++;}
			if(index < max) {cube2.updateData(cubes.get(index)); cube2.setPosition(Position.SECOND.ordinal()); cube2.updateCubeView(); index++;}
			if(index < max) {cube3.updateData(cubes.get(index)); cube3.setPosition(Position.THIRD.ordinal()); cube3.updateCubeView(); index++;}
			if(index < max) {cube4.updateData(cubes.get(index)); cube4.setPosition(Position.FOURTH.ordinal()); cube4.updateCubeView(); index++;}

			if(next != null){	
				if(index < max) {next.cube1.updateData(cubes.get(index)); next.cube1.setPosition(Position.FIRST.ordinal()); next.cube1.updateCubeView(); index++;}
				if(index < max) {next.cube2.updateData(cubes.get(index)); next.cube2.setPosition(Position.SECOND.ordinal()); next.cube2.updateCubeView(); index++;}
				if(index < max) {next.cube3.updateData(cubes.get(index)); next.cube3.setPosition(Position.THIRD.ordinal()); next.cube3.updateCubeView(); index++;}
				if(index < max) {next.cube4.updateData(cubes.get(index)); next.cube4.setPosition(Position.FOURTH.ordinal()); next.cube4.updateCubeView(); index++;}
			}
		}
	}
	
	/**
	 * Builds a new page for category p holding the slot cubes whose filter accepts the text,
	 * packed from the first slot with gaps closed; the cube objects are shared, not copied.
	 * Returns null when p is null or no cube matches, and its page index is p.cubePages.size().
	 */
	public CubePage filter(CubeCategory p, String filter){
		CubePage rslt = null;
		if(p != null){
			rslt = new CubePage(p, p.cubePages.size());
			boolean added = false;
			if(cube1 != null && cube1.filter(filter)){
				rslt.add(cube1);
				added = true;
			}
			if(cube2 != null && cube2.filter(filter)){
				rslt.add(cube2);
				added = true;
			}
			if(cube3 != null && cube3.filter(filter)){
				rslt.add(cube3);
				added = true;
			}
			if(cube4 != null && cube4.filter(filter)){
				rslt.add(cube4);
				added = true;
			}
			if(added == false) rslt = null;
		}
		return rslt;
	}
	
	/**
	 * Drag listener on vPage. On entering it picks initialCube, the slot cube or placeholder whose
	 * view follows the pointer; location events move that view among the four children; a drop
	 * computes a new position and calls copyCube or moveCube; exit and end restore and clear this
	 * state.
	 */
	private class CubePageDragListener implements View.OnDragListener{
		private Cube initialCube;
		/**
		 * Both stay at -1 until first needed and are recomputed after each reset, so a width
		 * change between drags is picked up.
		 */
		private float sectorWidth, edgeWidth;
		/**
		 * previousChildIndex is the child slot the placeholder last moved to: -1 means none or the
		 * left edge, and 4 means the right edge.
		 */
		private int previousChildIndex, lastCubeIndex;

		private boolean differentCategory;
		
		public CubePageDragListener(){
			super();		
			lastCubeIndex = getLastCubeIndex();
			reset();
		}

		private void reset(){
			sectorWidth = -1f;
			previousChildIndex = -1;
			edgeWidth = -1f;
			initialCube = null;
			differentCategory = false;
		}
		
		private boolean isOnEdge(float x, float width){
			boolean rslt = false;
			// The edge is a fifth of one quarter, which is 5% of the width: at 800 px, x under 40
			// or over 760 is on an edge.
			if(edgeWidth == -1f) edgeWidth = (width / 4f) * 0.2f; 
			if( x < edgeWidth || (width - x) < edgeWidth) rslt = true;
			
			return rslt;
		}
		
		@Override
		public boolean onDrag(View v, DragEvent dragEvent) {
			Cube data = null;	
			// Integer division truncates before conversion to float, so a width of 803 gives 200.
			if(sectorWidth == -1f) sectorWidth = v.getWidth() / 4;
			if(dragEvent.getLocalState() != null && dragEvent.getLocalState() instanceof Cube){
				data = (Cube) dragEvent.getLocalState();
			}
			// Any event whose local state is not a Cube is refused with false.
			if(data == null) return false;
			
			switch(dragEvent.getAction()){
			case DragEvent.ACTION_DRAG_STARTED:
				// A cube from another category is refused when this category's type is 0; false on
				// ACTION_DRAG_STARTED stops Android from sending this view further events for that
				// drag.
				if(parent != null && !Objects.equals(data.getCubeCategory_id(), parent.getId()) 
						&& parent.getType().intValue() == 0){
					return false;
				}
				break;
			case DragEvent.ACTION_DRAG_LOCATION:
				// initialCube is set only on ACTION_DRAG_ENTERED, so location events before
				// entering are ignored.
				if(initialCube != null){
					int childIndex = (int)Math.floor( dragEvent.getX() / sectorWidth );
					
					if(isOnEdge(dragEvent.getX(), v.getWidth())){
						if(childIndex == 0){
							// The assignment inside the test leaves childIndex at -1 here, or 4
							// below, even when no preview is shown. On the left the clamped -1
							// then equals previousChildIndex and nothing moves; on the right the
							// clamp lowers 4 to lastCubeIndex.
							if((childIndex = -1) != previousChildIndex){
								previousChildIndex = childIndex;
								Cube previousCube = getPreviousPageCube(CubePage.Position.FOURTH);
								if(previousCube != null){
									vPage.removeView(initialCube.getView());
									initialCube.updateCubeView(previousCube);
									// While the pointer stays on the left edge, the placeholder
									// shows the previous page's last cube at child 0.
									ViewUtils.addView(vPage, initialCube.getView(), 0);
									return true;
								}
							}
						}
						else if ((childIndex = 4) != previousChildIndex){
							previousChildIndex = childIndex;
							Cube nextCube = getNextPageCube(CubePage.Position.FIRST);
							// For a cube from another category the placeholder keeps its own
							// content at the right edge instead of showing the next page's first
							// cube.
							if(differentCategory) nextCube = initialCube;
							if(nextCube != null){
								vPage.removeView(initialCube.getView());
								initialCube.updateCubeView(nextCube);
								ViewUtils.addView(vPage, initialCube.getView(), 3);
								return true;
							}
						}
					}
					// Away from the edges the placeholder shows the dragged data in the pointed
					// child slot, capped at lastCubeIndex; previousChildIndex stops the view from
					// being re-added on every location event.
					childIndex = Math.min(childIndex, lastCubeIndex);
					if(childIndex != previousChildIndex){
						previousChildIndex = childIndex;
						vPage.removeView(initialCube.getView());
						initialCube.updateCubeView(data);
						ViewUtils.addView(vPage, initialCube.getView(), childIndex);
					}					
				}
				break;
			case DragEvent.ACTION_DROP:
				if(initialCube != null){
					int childIndex = (int)Math.floor( dragEvent.getX() / sectorWidth );
					// Out-of-range indexes become FOURTH, so a drop exactly at the right border,
					// index 4, targets the last slot.
					Position position = CubePage.Position.fromIndex(childIndex);
					
					if(differentCategory){
						// The new position lies between the cube left of the target slot and the
						// cube in it; with the target slot empty it is the left position plus one
						// half, e.g. 2 gives (2+3)/2 = 2.5, and with neither cube it is 0.5.
						Cube previousCube = getPreviousCube(position);
						Cube nextCube = getCube(position);
						float i1 = 0f, i2 = 0f;
						// Positions are used unrounded here, so 2.5 and 3.0 give the midpoint 2.75.
						if(previousCube != null) i1 = previousCube.getPosition().floatValue();
						if(nextCube != null) i2 = nextCube.getPosition().floatValue();
						else i2 = i1+1;
						float cubePosition = (i1+i2) / 2f;
						// The placeholder's slot reference moves to the drop slot before copyCube
						// redistributes the data.
						fixCubeViewPosition(CubePage.Position.fromIndex(initialCube.getPosition().intValue()), position);
						copyCube(data, cubePosition);
					}
					else{
						Cube nextCube = null;
						Cube previousCube = null;
						// Edge drops take both neighbours from the adjacent page: the previous
						// page's third and fourth cubes on the left, the next page's first and
						// second on the right.
						if(isOnEdge(dragEvent.getX(), v.getWidth())){
							if(childIndex == 0){
								previousCube = getPreviousPageCube(Position.THIRD);
								nextCube = getPreviousPageCube(Position.FOURTH);
							}
							else{
								previousCube = getNextPageCube(Position.FIRST);
								nextCube = getNextPageCube(Position.SECOND);
							}
						}
						else{
							// Slots compare by ordinal. Moving right lands after the target cube,
							// and moving left or staying put lands before it: with slot positions
							// 0 to 3, FIRST to THIRD gives (2+3)/2 = 2.5 and FOURTH to SECOND
							// gives (0+1)/2 = 0.5.
							if(position.compareTo(CubePage.Position.fromIndex(data.getPosition().intValue())) > 0){
								nextCube = getNextCube(position);
								previousCube = getCube(position);
							}
							else{
								nextCube = getCube(position);
								previousCube = getPreviousCube(position);
							}
						}
						float i1 = 0f, i2 = 0f;
						if(previousCube != null) i1 = previousCube.getPosition().floatValue();
						if(nextCube != null) i2 = nextCube.getPosition().floatValue();
						else i2 = i1+1;
						float cubePosition = (i1+i2) / 2f;
						fixCubeViewPosition(CubePage.Position.fromIndex(initialCube.getPosition().intValue()), position);
						moveCube(data, cubePosition);
					}

				}
				break;
			case DragEvent.ACTION_DRAG_ENDED:
				reset();
				break;
			case DragEvent.ACTION_DRAG_ENTERED:	
				// A cube from another category uses the fourth cube as the placeholder. When that
				// slot is empty, an invisible copy of the dragged cube gets a view at the first
				// empty slot instead, and differentCategory then steers the edge preview and the
				// drop path.
				if(parent != null && !Objects.equals(data.getCubeCategory_id(), parent.getId())){
					differentCategory = true;
					initialCube = cube4;
					if(initialCube == null){
						initialCube = data.copyCube();
						initialCube.setInvisibleCube();
						initialCube.initCubeView(vPage, cube1 == null ? Position.FIRST : cube2 == null ? Position.SECOND : cube3 == null ? Position.THIRD : Position.FOURTH);
					}

				}
				else{
					// In the same category the placeholder is the slot cube at the dragged cube's
					// position index, and any index above 2 selects the fourth slot.
					switch(CubePage.Position.fromIndex(data.getPosition().intValue())) {
					case FIRST: initialCube = cube1; break;
					case SECOND: initialCube = cube2; break;
					case THIRD: initialCube = cube3; break;
					default: initialCube = cube4;
					}
				}
				// Recomputed because the slots may have changed since the listener was built in
				// initCubeView.
				lastCubeIndex = getLastCubeIndex();
				// When the dragged cube is the placeholder itself, the highest reachable slot
				// drops by one, unless the page is full and the last index is already the fourth slot.
				if(data.equals(initialCube) && !isFull()) lastCubeIndex--;
				break;
			case DragEvent.ACTION_DRAG_EXITED:
				if(initialCube != null){
					// Restores the placeholder's own content and puts its view back at the child
					// index of its own position before hiding it, undoing any preview from
					// location events.
					initialCube.updateCubeView(initialCube);
					vPage.removeView(initialCube.getView());
					int index = 0;
					switch(CubePage.Position.fromIndex(initialCube.getPosition().intValue())){
					case FIRST: index = 0; break;
					case SECOND: index = 1; break;
					case THIRD: index = 2; break;
					default: index = 3; break;
					}
					ViewUtils.addView(vPage, initialCube.getView(), index);
					initialCube.setInvisible();
				}
				
				// Clearing state on exit means a later re-entry picks initialCube afresh.
				reset();
				break;
			}
			
			// Each other event returns true, which on ACTION_DROP reports the drop as handled.
			return true;
		}
	}
}
