/*
 * Card component with no entry screen: getInputView returns null, hasInputView returns false, and
 * the record and list methods do nothing. The unit string picks the card drawn: "1" a twelve-page
 * guided tour, "2" a fixed help text, and "3" a fixed text with the trush_small image. The tour
 * text and its counter follow the static Compo.tourPage, and setCompoData slides the tour card in
 * when that page differs from the one this instance last animated.
 */
package dev.alvilix.kirox.compo;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dev.alvilix.kirox.R;
import dev.alvilix.kirox.Value;

public class Welcome extends Compo {

	private static final long serialVersionUID = -3510801449593519260L;

	/**
	 * Tour page for which this card last started its slide-in; compared with Compo.tourPage to
	 * decide whether to animate again.
	 */
	public int mTourPage = 0;

	public Welcome(int bgImge) {
		super(bgImge);
	}

	public Welcome(long compoID, int type, int page, String title, String unit,
				   int bgImge, int iconName, String option, Value value) {
		super(compoID, type, page, title, unit, bgImge, iconName, option, value);
	}

	public Welcome(Compo base) {
		super(base);
	}

	@Override
	public android.view.View getInputView(Context context) {
		return null;
	}

	@Override
	public int getListRowID() {
		return R.layout.list_row_single_value;
	}

	@Override
	public int getCompoLayout() {
		return R.layout.compo_welcome;
	}

	/**
	 * Picks one of twelve fixed texts by tourPage modulo 12, so page 12 wraps back to the first
	 * text; a remainder outside 0 to 11 leaves the result empty.
	 */
	public String getTourText() {
		String result = "";
		switch (Compo.tourPage % 12) {
		case 0:
			result = "ようこそ、kiRoxへ。基本操作をご案内します。数分で終わりますので最後までお付き合い下さい。（タップして次へ）";
			break;
		case 1:
			result = "1・2ページにはサンプルを配置してあります。ここにあるようにコンポを自由にカスタマイズして登録できます。（タップして次へ）";
			break;
		case 2:
			result = "ではコンポを追加してみましょう。画面右上のプラスボタンを押して、お好きなコンポを追加して下さい。（タップして次へ）";
			break;
		case 3:
			result = "新コンポが一番下に追加されましたね。これを並び替えてみましょう。長押し+ドラック・ドロップでお好みの場所に配置できます。（タップして次へ）";
			break;
		case 4:
			result = "タイトル・カラー・アイコンを変更してみましょう。コンポ内右上の設定ボタンからコンポ情報を再設定できます。（タップして次へ）";
			break;
		case 5:
			result = "各コンポをタップして記録してみましょう。入力画面はタイプによって異なります。（タップして次へ）";
			break;
		case 6:
			result = "前日のデータを表示させてみましょう。トップボックスを左右にフリックすると、日付が前後します。（タップして次へ）";
			break;
		case 7:
			result = "特定の日付にジャンプさせてみましょう。トップボックスの日付部分を押し、カレンダーから任意の日付を選びます。（タップして次へ）";
			break;
		case 8:
			result = "今日のデータに戻りましょう。トップボックスの日付部分を長押しすると「今日」に戻ります。（タップして次へ）";
			break;
		case 9:
			result = "他のページを表示してみましょう。トップボックス左上のページ選択ボタンを押して表示したいページを選びます。（タップして次へ）";
			break;
		case 10:
			result = "コンポを他のページに移してみましょう。コンポをトップボックスにドロップして移動先を選択します。（タップして次へ）";
			break;
		case 11:
			result = "以上で終了です。サンプルとこのナビは2ページの一番下から一括削除できます。お疲れ様でした。（タップしてもう一度）";
			break;
		}
		return result;
	}

	@Override
	public void setCompoData(int position, View compoView) {
		compoView.setTag(position);
		RelativeLayout rlBase = (RelativeLayout) compoView
				.findViewById(R.id.rl_base);
		rlBase.setBackgroundResource(getBGID());
		TextView title = (TextView) compoView.findViewById(R.id.tv_title);
		TextView text = (TextView) compoView.findViewById(R.id.tv_text);
		TextView page = (TextView) compoView.findViewById(R.id.tv_page);
		ImageView image = (ImageView) compoView.findViewById(R.id.compo_image);
		if (unit.equals("1")) {
			title.setText("Welcomeナビ");
			text.setText(getTourText());
			// One-based counter: tourPage 13 gives 13 % 12 = 1 and shows 2／12.
			page.setText((Compo.tourPage % 12 + 1) + "／12");
			image.setImageDrawable(null);
		} else if (unit.equals("2")) {
			title.setText("チェックListの使い方");
			text.setText("チェックBOXを配置して、それぞれの対象日を設定したら、チェックLISTで管理しましょう。全ページの当日有効な項目を一元管理できるので便利です。");
			page.setText("");
			image.setImageDrawable(null);
		} else if (unit.equals("3")) {
			title.setText("サンプル・ナビ削除");
			text.setText("1・2ページのサンプルとナビを削除します。");
			page.setText("");
			image.setImageResource(R.drawable.trush_small);
		}

		if (unit.equals("1")) {
			// Slides in from the card's width to its place over 150 ms; a view not yet laid out
			// has width 0 and so does not move.
			TranslateAnimation anim = new TranslateAnimation(
					compoView.getWidth(), 0, 0, 0);
			anim.setDuration(150);
			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {
					// Syncing when the animation starts means later binds at the same tour page
					// skip it, so the card slides in once per page change.
					mTourPage = Compo.tourPage;
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
				}
			});
			// The check runs before the animation starts, so it still sees the page from the
			// previous slide-in.
			if (mTourPage != Compo.tourPage) {
				compoView.setAnimation(anim);
			}
		}
	}

	@Override
	public void setListData(int position, View listRowView) {
	}

	@Override
	public void setInputViewData(View inputView) {
	}

	@Override
	public void onRecord(View inputView) {
	}

	@Override
	public int getEditItemsViewID() {
		return R.layout.edit_items_title;
	}

	/**
	 * Only the title is shown for editing, and onRecEditItems writes nothing back.
	 */
	@Override
	public void setEditItemsViewData(View editItems, boolean defcompo) {
		EditText et01 = (EditText) editItems.findViewById(R.id.et_title);
		et01.setText(title);
	}

	@Override
	public void onRecEditItems(View editItems) {
	}

	@Override
	public boolean hasInputView() {
		return (false);
	}
}
