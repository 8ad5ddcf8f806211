package com.valrador.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrador.R;
import com.valrador.adapter.PlayItemListAdapter;
import com.valrador.model.Company;
import com.valrador.model.DrawDate;
import com.valrador.model.NumberBet;
import com.valrador.model.PlayItem;

import java.util.ArrayList;

/**
 * The standard play tab. It is the D88 tab with another face: D88's boxes still hold the slip's
 * lines, in the same format, and D88 loads the data, checks and sends them. Here the boxes are
 * hidden and the slip shows as PlayItemListAdapter's items: printer row, date, company and number
 * items, grand total. The keypad edits the focused item's line.
 */
public class PlayFragment extends D88Fragment implements PlayItemListAdapter.OnPlayItemClickListener {

    private LinearLayout inputTextSection;
    private ArrayList<PlayItem> playItems = new ArrayList<PlayItem>();
    private PlayItemListAdapter playItemListAdapter;
    private RecyclerView playItemList;
    private int focusedIndex = 0;

    @Override
    protected int getPlayFragmentCode() {
        return FragmentCase.FRAGMENT_PLAY;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The boxes and the printer line give way to the list, whose first row shows the printer.
        inputTextSection = (LinearLayout) view.findViewById(R.id.input_text_section);
        View boxes = (View) inputTextSection.getParent();
        boxes.setVisibility(View.GONE);
        view.findViewById(R.id.printer_icon).setVisibility(View.GONE);
        view.findViewById(R.id.printer_status).setVisibility(View.GONE);

        ViewGroup content = (ViewGroup) boxes.getParent();
        playItemList = (RecyclerView) inflater.inflate(R.layout.fragment_play, content, false);
        content.addView(playItemList, content.indexOfChild(boxes));
        playItemList.setLayoutManager(new LinearLayoutManager(getActivity()));
        playItemListAdapter = new PlayItemListAdapter(getActivity(), playItems);
        playItemListAdapter.setOnPlayItemClickListener(this);
        playItemList.setAdapter(playItemListAdapter);

        return view;
    }

    /**
     * Safe before the view exists: then the slip is the one handed in.
     */
    @Override
    public ArrayList<String> getBetInput() {
        if (inputTextSection == null) {
            ArrayList<String> betInput = getArguments() != null ? getArguments().getStringArrayList("betInput") : null;
            return betInput != null ? new ArrayList<String>(betInput) : new ArrayList<String>();
        }

        return super.getBetInput();
    }

    @Override
    public void setupD88Input(ArrayList<String> betInput) {
        super.setupD88Input(betInput);

        // D88 puts the caret in the box where typing continues; without one, the last box.
        focusedIndex = inputTextSection.getChildCount() - 1;
        for (int index = 0; index < inputTextSection.getChildCount(); index++) {
            if (inputTextSection.getChildAt(index).isFocused()) {
                focusedIndex = index;
            }
        }

        showPlayItems();
    }

    /**
     * Appends the key to the focused line.
     */
    @Override
    public void changeText(String addText) {
        getFocusedBox().append(addText);
        showPlayItems();
    }

    /**
     * D88's keypad, with delete and next acting on the focused item instead of a box's caret.
     */
    @Override
    public void initializeD88Keyboard() {
        super.initializeD88Keyboard();

        getView().findViewById(R.id.button_delete).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    String text = getFocusedBox().getText().toString();

                    if (text.length() > 0) {
                        getFocusedBox().setText(text.substring(0, text.length() - 1));
                        showPlayItems();
                    }
                }

                return true;
            }
        });

        // The same rule as D88: after the last line, next adds an empty one.
        getView().findViewById(R.id.button_next).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (focusedIndex + 1 >= inputTextSection.getChildCount()) {
                        addEditText("");
                    }

                    focusedIndex++;
                    showPlayItems();
                }

                return true;
            }
        });
    }

    @Override
    public void onPlayItemClicked(int position) {
        focusedIndex = position;
        showPlayItems();
    }

    @Override
    public void isDefaultBluetoothPrinterOnline(boolean isPrinterOnline) {
        super.isDefaultBluetoothPrinterOnline(isPrinterOnline);
        playItemListAdapter.isDefaultBluetoothPrinterOnline(isPrinterOnline);
    }

    private EditText getFocusedBox() {
        return (EditText) inputTextSection.getChildAt(focusedIndex);
    }

    /**
     * Rebuilds the items from the lines, marks the focused one and recomputes the grand total.
     */
    private void showPlayItems() {
        playItems.clear();

        for (int index = 0; index < inputTextSection.getChildCount(); index++) {
            PlayItem playItem = toPlayItem(index, ((EditText) inputTextSection.getChildAt(index)).getText().toString());
            playItem.setFocused(index == focusedIndex);
            playItems.add(playItem);
        }

        playItemListAdapter.setBetType(betType);
        playItemListAdapter.calculateGrandTotal();
        playItemList.scrollToPosition(focusedIndex + 1);
    }

    /**
     * One line as an item, by the line roles setupD88Input uses: box 0 and later "#" lines are
     * dates, box 1 and later "+" lines are companies, a later line of 7 or more digits alone is
     * the customer's phone, any other line is a number with its amounts.
     */
    private PlayItem toPlayItem(int index, String line) {
        PlayItem playItem = new PlayItem();

        if (index == 0 || (index > 2 && line.startsWith("#"))) {
            playItem.setPlayItemType(PlayItem.PlayItemType.DATE);

            for (String token : line.split("#")) {
                if (!token.equals("")) {
                    addDrawDates(playItem.getDrawDates(), token.split("\\+"));
                }
            }
        } else if (index == 1 || (index > 2 && line.startsWith("+"))) {
            playItem.setPlayItemType(PlayItem.PlayItemType.COMPANY);

            for (char id : line.replace("+", "").toCharArray()) {
                for (Company company : companyDatas) {
                    if (company.getId() == Character.getNumericValue(id) && !playItem.getCompanies().contains(company)) {
                        playItem.getCompanies().add(company);
                    }
                }
            }
        } else if (index > 2 && line.matches("\\d{7,}")) {
            playItem.setPlayItemType(PlayItem.PlayItemType.PHONE);
            playItem.getNumberBets().add(toNumberBet(NumberBet.NumberBetType.NUMBER, null, line));
        } else {
            playItem.setPlayItemType(PlayItem.PlayItemType.NUMBER);
            String[] parts = line.split("#", -1);

            if (line.startsWith("7*")) {
                NumberBet sevenD = new NumberBet();
                sevenD.getNumberBet().add("7*");
                playItem.getNumberBets().add(sevenD);

                if (parts.length > 1) {
                    playItem.getNumberBets().add(toNumberBet(NumberBet.NumberBetType.BET, "7D", parts[1]));
                }
                if (parts.length > 2) {
                    playItem.getNumberBets().add(toNumberBet(NumberBet.NumberBetType.SEVEND_PREFIX, null, parts[2]));
                }
            } else {
                NumberBet number = new NumberBet();
                String digits = parts[0];

                if (digits.startsWith("**")) {
                    number.getNumberBet().add("**");
                    digits = digits.substring(2);
                }
                for (char digit : digits.toCharArray()) {
                    number.getNumberBet().add(String.valueOf(digit));
                }
                playItem.getNumberBets().add(number);

                ArrayList<String> betOrder = getBetOrder(parts[0].replace("*", "").length());

                for (int amount = 1; amount < parts.length; amount++) {
                    String label = amount - 1 < betOrder.size() ? betOrder.get(amount - 1) : "#";
                    playItem.getNumberBets().add(toNumberBet(NumberBet.NumberBetType.BET, label, parts[amount]));
                }
            }
        }

        return playItem;
    }

    /**
     * A date token ("12", "1218") is the first draw whose value is or ends with it; "12+2" adds
     * the next two draws. A token that matches no draw is shown as typed.
     */
    private void addDrawDates(ArrayList<DrawDate> itemDrawDates, String[] token) {
        for (int index = 0; index < drawDates.size(); index++) {
            String value = drawDates.get(index).getValue();

            if (value.equals(token[0]) || value.endsWith(token[0])) {
                int count = token.length > 1 && token[1].matches("\\d{1,3}") ? Integer.parseInt(token[1]) : 0;

                for (int next = index; next <= index + count && next < drawDates.size(); next++) {
                    if (!itemDrawDates.contains(drawDates.get(next))) {
                        itemDrawDates.add(drawDates.get(next));
                    }
                }
                return;
            }
        }

        DrawDate typed = new DrawDate();
        typed.setText(token[0]);
        itemDrawDates.add(typed);
    }

    private NumberBet toNumberBet(NumberBet.NumberBetType numberBetType, String label, String characters) {
        NumberBet numberBet = new NumberBet();
        numberBet.setNumberBetType(numberBetType);

        if (label != null) {
            numberBet.getNumberBet().add(label);
        }
        for (char character : characters.toCharArray()) {
            numberBet.getNumberBet().add(String.valueOf(character));
        }

        return numberBet;
    }

    /**
     * The amount labels for a number of this many digits, as D88 caps the amounts.
     */
    private ArrayList<String> getBetOrder(int digitNumber) {
        switch (digitNumber) {
            case 1:
            case 2:
                return betOrder12DData;
            case 3:
                return betOrder3DData;
            case 4:
                return betOrder4DData;
            case 5:
                return betOrder5DData;
            case 6:
                return betOrder6DData;
            default:
                return new ArrayList<String>();
        }
    }
}
