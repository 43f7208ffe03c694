/*
 * Walks the family settings screens under Robolectric against the stub server. The first test
 * adds, renames and deletes floors and rooms, sets a room's name and picture, checks what the
 * server stored and then the home page. The second test shows that an empty floor name and a done
 * tap with no room chosen are refused. Screens the app starts are built by hand from the intent
 * AppFlow reports, and their results are handed back with returnResult. The manager's controller
 * is kept so that pausing and resuming make it reload.
 */
package com.weltetro.zhzj;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.weltetro.zhzj.activity.MainActivity;
import com.weltetro.zhzj.family.ChooseRoomActivity;
import com.weltetro.zhzj.family.FamilyManagerActivity;
import com.weltetro.zhzj.family.FloorUpdateActivity;
import com.weltetro.zhzj.family.NewRoomManageActivity;
import com.weltetro.zhzj.family.RoomUpdataActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J19: floors and rooms (NewRoomManageActivity, FloorUpdateActivity, ChooseRoomActivity, RoomUpdataActivity). */
@RunWith(RobolectricTestRunner.class)
public class RoomsTest {
    @Test
    public void floorsAndRoomsAreAddedRenamedAndDeleted() throws Exception {
        MainActivity main = AppFlow.signInWithNewFamily("13800001901", "我的家");
        AppFlow.settle();
        // The controller is used later to pause and resume the manager after the screens on top of
        // it close.
        ActivityController<NewRoomManageActivity> managerCtl = openRoomManager(main);
        NewRoomManageActivity manager = managerCtl.get();
        RecyclerView floors = manager.findViewById(R.id.rv_floor);
        // A new family starts with a single floor.
        AppFlow.await(() -> floors.getChildCount() == 1);

        // 添加楼层
        AppFlow.click(manager, R.id.tv_add_floor);
        // The latest dialog is the add-floor dialog that the tap just opened.
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.floor_name_newroom)).setText("2楼");
        add.findViewById(R.id.floor_name_save_name).performClick();
        AppFlow.await(() -> floors.getChildCount() == 2);
        // The new floor takes row position 1, after the family's first floor.
        assertEquals("2楼", text(row(floors, 1), R.id.tv_floor_name));

        // the expand toggle closes and opens the room grid on the first tap
        GridView grid0 = row(floors, 0).findViewById(R.id.gv_room);
        // The grid starts open, so the first tap hides it and the second shows it again.
        row(floors, 0).findViewById(R.id.rl_expand).performClick();
        assertEquals(View.GONE, grid0.getVisibility());
        row(floors, 0).findViewById(R.id.rl_expand).performClick();
        assertEquals(View.VISIBLE, grid0.getVisibility());

        // rename the second floor
        row(floors, 1).findViewById(R.id.iv_floor_name_edit).performClick();
        Intent request = AppFlow.nextStarted();
        // Robolectric does not launch started activities, so FloorUpdateActivity is built from the
        // intent the manager sent.
        FloorUpdateActivity update = Robolectric.buildActivity(FloorUpdateActivity.class, request).setup().get();
        AppFlow.type(update, R.id.ed_floor_name, "二楼");
        AppFlow.click(update, R.id.bt_save);
        AppFlow.await(update::isFinishing);
        // The update screen's result is handed back so that the manager shows the new floor name.
        returnResult(manager, request, update);
        AppFlow.await(() -> "二楼".equals(text(row(floors, 1), R.id.tv_floor_name)));

        // + 添加房间 on each floor: 客厅 on 1楼, 书房 on 二楼
        addRoom(manager, floors, 0, R.id.keTing);
        // A floor's grid ends with the add cell, so one room reads 客厅,+ 添加房间.
        AppFlow.await(() -> roomNames(floors, 0).equals("客厅,+ 添加房间"));
        addRoom(manager, floors, 1, R.id.shuFang);
        AppFlow.await(() -> roomNames(floors, 1).equals("书房,+ 添加房间"));

        // a room cell opens its editor: rename 客厅
        GridView rooms0 = row(floors, 0).findViewById(R.id.gv_room);
        // Tapping an existing room cell opens the room editor, not the room chooser.
        rooms0.performItemClick(rooms0.getChildAt(0), 0, 0);
        RoomUpdataActivity room = AppFlow.follow(RoomUpdataActivity.class);
        // The editor opens with the room's current name filled in.
        assertEquals("客厅", text(room.getWindow().getDecorView(), R.id.edit_familyName));
        AppFlow.type(room, R.id.edit_familyName, "大客厅");
        // the picture: tap it, 从相册选择, the gallery hands back an image, which is uploaded
        AppFlow.pickPicture(room, R.id.imageLayout, "sofa.png");
        AppFlow.await(() -> "图片上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // then one from the downloads app (a document whose id is no number) and a photo from the camera
        ShadowToast.reset();
        AppFlow.pickPicture(room, R.id.imageLayout, downloadsDocument());
        AppFlow.await(() -> "图片上传成功".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        AppFlow.takePhoto(room, R.id.imageLayout);
        AppFlow.await(() -> "图片上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // a refused upload is told, and the photo stays the room's picture
        AppFlow.onlyAnswering("/tongyonApi/home/uploadimg", "{\"status\":false}", () -> {
            // Inside this block only the upload path answers, and it answers with status false.
            AppFlow.pickPicture(room, R.id.imageLayout, "chair.png");
            AppFlow.await(() -> "图片上传失败".equals(ShadowToast.getTextOfLatestToast()));
        });
        // The latest dialog is closed once the upload has failed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        AppFlow.click(room, R.id.familySave);
        AppFlow.await(room::isFinishing);
        assertEquals("修改房间成功", ShadowToast.getTextOfLatestToast());
        String saved = AppFlow.vendor("homename/findhomelist", "homeid", "" + MyApplication.homeId, "roleid", "1", "userid", "0");
        // The stored room has the new name and a picture path under homeId/room/, and neither
        // local file name, so the server's upload path is what was saved.
        assertTrue(saved, saved.contains("大客厅") && saved.contains(MyApplication.homeId + "/room/") && !saved.contains("sofa") && !saved.contains("chair"));
        // Pausing and resuming make the manager reload its floors from the server.
        managerCtl.pause().resume();
        AppFlow.await(() -> roomNames(floors, 0).equals("大客厅,+ 添加房间"));

        // delete 书房, then the second floor after its confirm; the first floor's first room has no delete icon
        assertEquals(View.GONE, rooms0.getChildAt(0).findViewById(R.id.iv_delete).getVisibility());
        // A room on the second floor has a visible delete icon.
        View delete = ((GridView) row(floors, 1).findViewById(R.id.gv_room)).getChildAt(0).findViewById(R.id.iv_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        AppFlow.await(() -> roomNames(floors, 1).equals("+ 添加房间"));
        row(floors, 1).findViewById(R.id.tv_floor_delete).performClick();
        // The floor delete asks for confirmation in an AlertDialog before anything is sent.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定删除该楼层吗", shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.await(() -> floors.getChildCount() == 1);
        // A reload after the delete shows that the server removed the floor and kept the first
        // floor's room.
        managerCtl.pause().resume();
        AppFlow.settle();
        assertEquals(1, floors.getChildCount());
        assertEquals("大客厅,+ 添加房间", roomNames(floors, 0));

        // the home page shows the room as its page
        manager.finish();
        ((ViewGroup) main.findViewById(R.id.tab_layout)).getChildAt(0).performClick();
        ViewPager pages = main.findViewById(R.id.viewpager);
        AppFlow.await(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 1);
        AppFlow.await(() -> "大客厅".equals(((TextView) main.findViewById(R.id.main_room_name)).getText().toString()));
    }

    @Test
    public void emptyFloorNameAndNoRoomPickedAreRefused() {
        // A different phone number from the other test, so each test signs in with its own
        // account.
        MainActivity main = AppFlow.signInWithNewFamily("13800001902", "我的家");
        AppFlow.settle();
        NewRoomManageActivity manager = openRoomManager(main).get();
        RecyclerView floors = manager.findViewById(R.id.rv_floor);
        AppFlow.await(() -> floors.getChildCount() == 1);

        AppFlow.click(manager, R.id.tv_add_floor);
        Dialog add = ShadowDialog.getLatestDialog();
        // Saving with the name left empty shows a toast and leaves the dialog open.
        add.findViewById(R.id.floor_name_save_name).performClick();
        assertEquals("请输入楼层名!", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isShowing());
        add.findViewById(R.id.floor_name_cancel_name).performClick();

        // On a floor with no rooms the add cell is the only cell, at position 0, so this tap opens
        // the room chooser.
        GridView grid = row(floors, 0).findViewById(R.id.gv_room);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ChooseRoomActivity choose = AppFlow.follow(ChooseRoomActivity.class);
        AppFlow.click(choose, R.id.done);
        assertEquals("请先选择房间", ShadowToast.getTextOfLatestToast());
        // Settling before the check shows that the chooser does not finish later either.
        AppFlow.settle();
        assertFalse(choose.isFinishing());

        // 客厅, then 书房, then 客厅 again: one tap picks 客厅 back, and only its box is checked
        AppFlow.click(choose, R.id.keTing);
        AppFlow.click(choose, R.id.shuFang);
        AppFlow.click(choose, R.id.keTing);
        assertTrue(((CheckBox) choose.findViewById(R.id.ktCheck)).isChecked());
        assertFalse(((CheckBox) choose.findViewById(R.id.sfCheck)).isChecked());
    }

    /** A picture in the phone's downloads app, which newer phones hand out as a document whose id is no number. */
    private static Uri downloadsDocument() throws IOException {
        // Registers a provider for the downloads document authority in the shadow package manager,
        // so that the app can resolve the document URI.
        ShadowPackageManager packages = shadowOf(AppFlow.app().getPackageManager());
        ComponentName downloads = new ComponentName("com.android.providers.downloads", "com.android.providers.downloads.DownloadStorageProvider");
        ProviderInfo provider = packages.addProviderIfNotPresent(downloads);
        provider.authority = "com.android.providers.downloads.documents";
        packages.addOrUpdateProvider(provider);
        // The documents provider intent filter makes the package manager treat the provider as a
        // documents provider.
        packages.addIntentFilterForProvider(downloads, new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        // The document id is not numeric, which is the case this picture is meant to cover.
        Uri uri = DocumentsContract.buildDocumentUri(provider.authority, "msf:12");
        File picture = AppFlow.picture(new File(AppFlow.app().getCacheDir(), "plant.png"));
        // The content resolver hands back the picture file's bytes when this URI is opened.
        shadowOf(AppFlow.app().getContentResolver()).registerInputStream(uri, new FileInputStream(picture));
        return uri;
    }

    private static void addRoom(NewRoomManageActivity manager, RecyclerView floors, int floor, int roomRow) {
        GridView grid = row(floors, floor).findViewById(R.id.gv_room);
        // The add cell is the grid's last cell; a floor holding one room has count 2, so addCell
        // is 1.
        int addCell = grid.getAdapter().getCount() - 1;
        grid.performItemClick(grid.getChildAt(addCell), addCell, addCell);
        Intent request = AppFlow.nextStarted();
        // The chooser is built from the manager's start intent, and its result goes back through
        // returnResult.
        ChooseRoomActivity choose = Robolectric.buildActivity(ChooseRoomActivity.class, request).setup().get();
        // roomRow is the id of the chooser row to tap, such as R.id.keTing.
        AppFlow.click(choose, roomRow);
        AppFlow.click(choose, R.id.done);
        AppFlow.await(choose::isFinishing);
        returnResult(manager, request, choose);
    }

    private static void returnResult(Activity caller, Intent request, Activity callee) {
        // Copies the callee's result code and result intent to the caller, as the system would on
        // return.
        shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    private static View row(RecyclerView floors, int i) {
        // Returns null when that position is not laid out.
        return floors.getLayoutManager().findViewByPosition(i);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String roomNames(RecyclerView floors, int floor) {
        View row = row(floors, floor);
        // A row that is not laid out gives an empty string, so a wait that compares names keeps
        // polling instead of failing on null.
        if (row == null) {
            return "";
        }
        GridView grid = row.findViewById(R.id.gv_room);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Cell names are joined with commas in grid order, for example 客厅,+ 添加房间.
            names.append(i == 0 ? "" : ",").append(text(grid.getChildAt(i), R.id.tv_room_name));
        }
        return names.toString();
    }

    private static ActivityController<NewRoomManageActivity> openRoomManager(MainActivity main) {
        ((ViewGroup) main.findViewById(R.id.tab_layout)).getChildAt(2).performClick();
        AppFlow.settle();
        AppFlow.click(main, R.id.account_family_manager);
        FamilyManagerActivity family = AppFlow.follow(FamilyManagerActivity.class);
        AppFlow.settle();
        AppFlow.click(family, R.id.roomManager);
        // the controller is kept so that the screen can be resumed when the one on top closes
        return Robolectric.buildActivity(NewRoomManageActivity.class, AppFlow.nextStarted()).setup();
    }
}
