/*
 * Migrates the launcher's stored workspace and hotseat layout when the saved grid size or hotseat
 * count differs from the current device profile. migrateGridIfNeeded compares the saved values,
 * runs a hotseat migration, then passes the workspace to MultiStepMigrationTask, which shrinks the
 * grid by at most one column and one row per step, with a new TctGridSizeMigrationTask for each
 * step. Each step walks every screen through migrateScreen, which picks the cheapest removal,
 * writes the changed positions, and moves items that no longer fit onto a new screen inserted
 * after the current one. When the target is larger in some dimension and no shrink step changed
 * anything, fillEmptyWorkspace runs instead.
 */
package com.ralsadex.android.launcher.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.util.Log;

import com.ralsadex.android.launcher.InvariantDeviceProfile;
import com.ralsadex.android.launcher.LauncherAppState;
import com.ralsadex.android.launcher.LauncherModel;
import com.ralsadex.android.launcher.LauncherSettings;
import com.ralsadex.android.launcher.Utilities;
import com.ralsadex.android.launcher.common_lib.LogUtils;
import com.ralsadex.android.launcher.util.GridBackUpUtils;
import com.ralsadex.android.launcher.util.GridOccupancy;
import com.ralsadex.android.launcher.util.LongArrayMap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class TctGridSizeMigrationTask extends GridSizeMigrationTask{

	private static final String TAG = "TctGridSizeMigrationTask";

	protected TctGridSizeMigrationTask(Context context, InvariantDeviceProfile idp, HashSet<String> validPackages, Point sourceSize,
			Point targetSize) {
		super(context, idp, validPackages, sourceSize, targetSize);
	}


    /**
     * Migrates every workspace screen in turn.
     * Returns true if any screen was modified.
     */
    @Override
    protected boolean migrateWorkspace() throws Exception {
        ArrayList<Long> sortedScreens = LauncherModel.loadWorkspaceScreensDb(mContext);
        // The screen list is read once, so a screen that migrateScreen adds for carried-over items
        // is not migrated in this pass; an empty list throws, which migrateGridIfNeeded reports as
        // a failed migration.
        if(sortedScreens.isEmpty()) {
            throw new Exception("Unable to get workspace screens"); 
        }

        boolean modified = false;

		for (Long screenId : sortedScreens) {
            if (migrateScreen(screenId)){
			 	modified = true;
            }
		}
        return modified;
    }
	
	@Override
	protected boolean migrateScreen(long screenId) {
		// Rows with an index below startY are never tried as removal candidates, and tryRemove is
		// also given this bound.
		int startY = Utilities.getStartY(mContext, screenId);
		boolean modified = false;
		
		ArrayList<DbEntry> srcEntries = loadWorkspaceEntries(screenId);
		ArrayList<DbEntry> finalEntries = null;
		// Best candidate so far: the lowest first score wins and the second score breaks ties, so
		// (3, 5) beats (3, 7), and (4, 0) does not replace either.
		float finalWeightedScore = Float.MAX_VALUE;
		float finalWeightedScoreY = Float.MAX_VALUE;
        float[] scoreVector = new float[2];
        for (int x = 0; x < mSrcX; x++) {
			// Rows are tried from the bottom up, each on a deep copy, so srcEntries stays the
			// unchanged baseline for the diff below.
			for (int y = (mSrcY - 1); y >= startY; y--) {
				ArrayList<DbEntry> removeMarked = tryRemove(x, y, startY, deepCopy(srcEntries), scoreVector);

				if (scoreVector[0] < finalWeightedScore
						|| ((scoreVector[0] == finalWeightedScore) && (scoreVector[1] < finalWeightedScoreY))) {
					finalWeightedScore = scoreVector[0];
					finalWeightedScoreY = scoreVector[1];
					finalEntries = removeMarked;
				}
				// When no row has to go, only the bottom row is tried in each column; when no
				// column has to go, only column 0 is tried.
				if (!mShouldRemoveY)
					break;
			}
			if (!mShouldRemoveX)
				break;
		}
        // we found a removal location, then DB operation just like moving item.
        fillEmptyIfNeed(screenId, finalEntries, new Point(mTrgX, mTrgY));

        // Originals are keyed by id, and each id matched in finalEntries is removed, so whatever
        // is left is an item that tryRemove dropped.
        LongArrayMap<DbEntry> originalEntries = new LongArrayMap<DbEntry>();

        for (DbEntry entry : deepCopy(srcEntries)) {
            originalEntries.put(entry.id, entry);
        }
        
        for(DbEntry entry : finalEntries) {
            DbEntry originalEntry = originalEntries.get(entry.id);
            originalEntries.remove(entry.id);
            // An update is queued only for entries whose stored columns differ from their
            // original.
            if (!entry.columnsSame(originalEntry)) {
                update(entry);
            }
        }
        // Entries left in originalEntries no longer fit and are carried over.
        for (DbEntry entry : originalEntries) {
            mCarryOver.add(entry);
        }

        if (!mCarryOver.isEmpty()) {
            // The order is reloaded because earlier screens in this pass have already applied
            // their operations, which may have added screens.
            ArrayList<Long> sortedScreens = LauncherModel.loadWorkspaceScreensDb(mContext);
            if (sortedScreens.isEmpty()) {
                LogUtils.e(TAG, "Unable to get workspace screens");
                return false;
            }

            // Add a new screen, but only if the carried-over items can be placed on an empty screen
            OptimalPlacementSolution placement = new OptimalPlacementSolution(
                    new GridOccupancy(mTrgX, mTrgY), deepCopy(mCarryOver), 0, true);
            // The trial covers every carried item, including ones left over from earlier screens,
            // on an empty grid of the target size.
            placement.find();
            // When nothing fits even on an empty grid, the moves queued for this screen are still
            // written and the carried items stay in mCarryOver.
            if (placement.finalPlacedItems.size() <= 0) {
                LogUtils.e(TAG, "None of the items can be placed on an empty screen");
                try {
                    return applyOperations();
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
            long newScreenId = LauncherSettings.Settings.call(mContext.getContentResolver(),
                    "generate_new_screen_id")
                    .getLong("value");

            // If this screen is missing from the reloaded order, no screen is added and only the
            // queued updates are written.
            int addAt = sortedScreens.indexOf(screenId);
            if(addAt == -1) {
                try {
                    return applyOperations();
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
            // The new screen goes right after the current one: migrating 10 in [10, 11] with new
            // id 12 gives [10, 12, 11].
            sortedScreens.add(addAt + 1, newScreenId);
            fillEmptyIfNeed(newScreenId, placement.finalPlacedItems, new Point(mTrgX, mTrgY));

            for (DbEntry entry : placement.finalPlacedItems) {
                // mCarryOver may hold items from earlier screens, so entries are matched by id.
                for (int i = mCarryOver.size() - 1; i >= 0; i--) {
                    if (mCarryOver.get(i).id == entry.id) {
                        mCarryOver.remove(i);
                    }
                }
                // Placed items move to the new screen, and their new cell positions from the
                // placement are written too.
                entry.screenId = newScreenId;
                update(entry);
            }
            // Delete old workspace screens
            Uri ws = LauncherSettings.WorkspaceScreens.CONTENT_URI;
            mUpdateOperations.add(ContentProviderOperation.newDelete(ws).build());

            // Create new workspace screens
            int count = sortedScreens.size();
            // Ranks follow list order, so in [10, 12, 11] screen 12 gets rank 1 and 11 moves to
            // rank 2; the delete queued above must come before these inserts.
            for (int i = 0; i < count; i++) {
                ContentValues v = new ContentValues();
                v.put("_id", sortedScreens.get(i));
                v.put("screenRank", i);
                mUpdateOperations.add(ContentProviderOperation.newInsert(ws).withValues(v).build());
            }
        }

        try {
        	// The whole screen's operations are written here, so the next screen's load sees them;
        	// a failure is only printed and the screen reports no change.
        	modified = applyOperations();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return modified;
	}

    /*
     * Used to fill Workspace empty (if has empty item in cell), used when resizing is over
     */
	private boolean fillEmptyWorkspace(Point targetPoint) {
		// Each screen's entries are diffed against a deep copy taken before fillEmptyIfNeed
		// changes them, and every queued update is written by one applyOperations at the end.
		boolean modified = false;

        ArrayList<Long> sortedScreens = LauncherModel.loadWorkspaceScreensDb(mContext);
        if(sortedScreens == null || sortedScreens.isEmpty())
        	return false;

		for (Long idLong : sortedScreens) {
			long screenId = idLong;
			ArrayList<DbEntry> srcEntries = loadWorkspaceEntries(screenId);
			List<DbEntry> srcEntriesCopy = deepCopy(srcEntries);

			LongArrayMap<DbEntry> origEntries = new LongArrayMap<DbEntry>();
			if (fillEmptyIfNeed(screenId, srcEntries, targetPoint)) {
				modified = true;
			}
			// Once any screen reports a change, modified stays true, so every later screen is
			// diffed as well, even when its own fill changed nothing.
			if (!modified) {
				continue;
			}

			for (DbEntry entry : srcEntriesCopy) {
				origEntries.put(entry.id, entry);
			}

			for (DbEntry entry : srcEntries) {
				DbEntry origEntry = origEntries.get(entry.id);

				if (!entry.columnsSame(origEntry)) {
					update(entry);
				}
			}
		}

		try {
			// This result becomes the return value; if it throws, the earlier flag is returned
			// instead.
			modified = applyOperations();
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.e(TAG, "fillEmptyWorkspace() applyOperations Fail!!!");
		}

		return modified;
	}

    /**
     * This is the entry class for the migration.
     * Runs when the saved grid size or hotseat count differs from the current profile.
     */
    public static boolean migrateGridIfNeeded(Context context) {
        InvariantDeviceProfile idp = LauncherAppState.getIDP(context);
        String gridSizeString = getPointString(idp.numColumns, idp.numRows);
        int hotseatSize = GridBackUpUtils.getHostSeatCount(context);
        // When both saved values already match, this returns true without writing the preference
        // again.
        if (gridSizeString.equals(
                GridBackUpUtils.getGridSizeStringFromPref(context, ""))
                && idp.numHotseatIcons == hotseatSize) {
            return true;
        }


        long migrationStartTime = System.currentTimeMillis();
        boolean dbChanged = false;

        try {
            HashSet<String> validPackages = getValidPackages(context);

            // step 1: migrate the hotseat. Always goes first
            if(hotseatSize != idp.numHotseatIcons) {
                // The hotseat step uses the base task with icon counts as sizes, from the count
                // GridBackUpUtils reports to idp.numHotseatIcons.
                dbChanged = new GridSizeMigrationTask(context, LauncherAppState.getIDP(context),
                        validPackages, hotseatSize, idp.numHotseatIcons).migrateHotseat();
            }

            // step 2: migrate the workspace grid from the saved size to the current one.
            Point targetPoint = new Point(idp.numColumns, idp.numRows);
            // With no saved grid the default is the current string, so source equals target and
            // the workspace step changes nothing, even though the check above went on past the
            // empty default.
            Point sourcePoint = parsePoint(GridBackUpUtils.getGridSizeStringFromPref(context,
                    gridSizeString));
            // Migrate size
            if (new MultiStepMigrationTask(validPackages, context).migrate(sourcePoint, targetPoint)) {
                dbChanged = true;
            }

            // step 3: make sure something is left in the database
            if(dbChanged) {
                // Any one row in the favorites table is enough; an empty table turns the whole run
                // into a failure.
                Cursor c = context.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI, null, null, null, null);
                boolean hasData = c.moveToNext();
                c.close();

                if (!hasData) {
                    throw new Exception("Removed every thing during grid resize");
                }
            }
        } catch (Exception e) {
            // Migration failed.
            Log.e(TAG, "Error during grid migration", e);
            return false;
        } finally {
            // This block runs after a failure as well, so the current grid size is stored even
            // when migration threw, and the grid check will match on the next call.
            Log.v(TAG, "Workspace migration completed in "
                    + (System.currentTimeMillis() - migrationStartTime));

            // Save current configuration to avoid re triggering the workflow again
            GridBackUpUtils.saveGridSize2Pref(context, gridSizeString);
        }

        // Migration was successfully completed
        return true;
    }
    
	/**
	 * Holds the package set and context that each step and the fill pass need to build their own
	 * task.
	 */
	protected static class MultiStepMigrationTask{
        private final HashSet<String> mValidPackages;

        private final Context mContext;

		public MultiStepMigrationTask(HashSet<String> validPackages, Context context) {
			mValidPackages = validPackages;
			mContext = context;
		}

        public boolean migrate(Point sourcePoint, Point targetPoint) throws Exception {
			boolean modified = false;

			// Normalize the source point since multi-step migration only allows down scaling
			// on either dimension.
            boolean modifiedW = false;
            boolean modifiedH = false;
            // The caller's Point is changed in place; for example, saved 4x5 and current 5x4 raise
            // x to 5 and set modifiedW, giving 5x5, then a single step from 5x5 to 5x4.
            if(!targetPoint.equals(sourcePoint)) {
            	if (sourcePoint.x < targetPoint.x) {
            		sourcePoint.x = targetPoint.x;
                    modifiedW = true;
            	}
            	if (sourcePoint.y < targetPoint.y) {
                    sourcePoint.y = targetPoint.y;
                    modifiedH = true;
            	}
			}

			// Each dimension shrinks by at most one per step: 6x6 to 4x5 runs 6x6 to 5x5, then 5x5
			// to 4x5.
			while (!targetPoint.equals(sourcePoint)) {
                Point nextStep = new Point(sourcePoint);
                if (targetPoint.x < nextStep.x) {
                    nextStep.x --;
                }
                if (targetPoint.y < nextStep.y) {
                    nextStep.y --;
                }

                if (runStepTask(sourcePoint, nextStep)) {
                    modified = true;
                }
                // Each step starts from the size the previous step produced; the loop ends when
                // both dimensions equal the target.
                sourcePoint.set(nextStep.x, nextStep.y);
            }

            // If the source was enlarged and no step changed anything, fill empty cells.
            if (modifiedW || modifiedH) {
                if (!modified) {
                    LogUtils.d(TAG, "runFillEmptyTask()");
					// sourcePoint equals targetPoint by now, so the fill task is built with the
					// same source and target size.
					modified = runFillEmptyTask(sourcePoint, targetPoint);
				}
			}
			return modified;
        }

        protected boolean runStepTask(Point sourcePoint, Point targetPoint) throws Exception {
            // Each step gets a new task built from the current profile and that step's sizes.
            return new TctGridSizeMigrationTask(mContext,
                    LauncherAppState.getIDP(mContext), mValidPackages,
                    sourcePoint, targetPoint).migrateWorkspace();
        }

        // fill empty cells when the grid was enlarged
        protected boolean runFillEmptyTask(Point sourcePoint, Point targetPoint) {
            return new TctGridSizeMigrationTask(mContext,
                    LauncherAppState.getIDP(mContext), mValidPackages,
                    sourcePoint, targetPoint).fillEmptyWorkspace(targetPoint);
        }
    }
}
