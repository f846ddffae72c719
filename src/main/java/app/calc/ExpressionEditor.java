package app.calc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.IBinder;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import app.core.AppSettings;
import app.engine.BitwiseEngine;
import app.engine.ScientificEngine;
import app.engine.TimeEngine;
import app.keypad.KeyAction;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import my.android.calc.MainActivity;
import my.android.procalc.R;

public final class ExpressionEditor implements
    // интерфейсы, обеспечивающие функциональность редактора формул:
    TextWatcher, View.OnKeyListener, KeyListener,
    View.OnCreateContextMenuListener, View.OnClickListener, View.OnLongClickListener
{

    /** Текущая разметка разделяющих групп разрядов */
    public static String groupingMethod;

    /** Доступные типы разделителей разрядов.  */
    public final static String[] groupingSeparators = { "", " ", "!!!", "'"  };

    /**
     * Правила замены при вводе формул: если непосредственно перед курсором
     * находится фрагмент from, то при нажатии на кнопку он заменяется на to.
     */
    public static final HashMap replacementRules = new HashMap();
    static
    {
        // кнопка "&"
        replacementRules.put( "&", new Replacement[] {
            new Replacement("~", "&"),
            new Replacement("&", "&"),
            new Replacement("|", "&"),
            new Replacement("#", "&"),
        });

        // кнопка "|"
        replacementRules.put( "|", new Replacement[] {
            new Replacement("~", "|"),
            new Replacement("&", "|"),
            new Replacement("|", "|"),
            new Replacement("#", "|"),
        });

        // кнопка "#"
        replacementRules.put( "#", new Replacement[] {
            new Replacement("~", "#"),
            new Replacement("&", "#"),
            new Replacement("|", "#"),
            new Replacement("#", "#"),
        });

        // кнопка "/"
        replacementRules.put( "/", new Replacement[] {
            new Replacement("*", "/"),
            new Replacement("^", "/"),
            new Replacement("-", "/"),
            new Replacement("+", "/"),
            new Replacement("//", "/"),
            new Replacement("/", "\\"),
            new Replacement("\\\\", "/"),
            new Replacement("\\", "\\\\"),
        });

        // кнопка "*"
        replacementRules.put( "*", new Replacement[] {
           new Replacement( "*", "^" ),
           new Replacement( "^", "*" ),
           new Replacement( "//", "*" ),
           new Replacement( "\\\\", "*" ),
           new Replacement( "\\", "*" ),
           new Replacement( "/", "*" ),
           new Replacement( "-", "*" ),
           new Replacement( "+", "*" )
        });

        // кнопка "деление"
        replacementRules.put( "\u00F7", new Replacement[] {
           new Replacement( "\u00D7", "\u00F7" ),
           new Replacement( "^", "\u00F7" ),
           new Replacement( "-", "\u00F7" ),
           new Replacement( "+", "\u00F7" ),
           new Replacement( "//", "\u00F7" ),
           new Replacement( "\u00F7", "\\" ),
           new Replacement( "\\\\", "\u00F7" ),
           new Replacement( "\\", "\\\\" )
        });

        // кнопка "умножение"
        replacementRules.put( "\u00D7", new Replacement[] {
           new Replacement( "\u00D7", "^" ),
           new Replacement( "^", "\u00D7" ),
           new Replacement( "//", "\u00D7" ),
           new Replacement( "\\\\", "\u00D7" ),
           new Replacement( "\\", "\u00D7" ),
           new Replacement( "\u00F7", "\u00D7" ),
           new Replacement( "-", "\u00D7" ),
           new Replacement( "+", "\u00D7" )
        });

        // кнопка "возведение в степень"
        replacementRules.put( "^", new Replacement[] {
          new Replacement( "^", "^" )
        });

        // кнопка "π"
        replacementRules.put( "\u03c0", new Replacement[] {
            new Replacement( "\u03c0", "\u03c0^2" ),
        });

        // кнопка "Число e"
        replacementRules.put( "e", new Replacement[] {
            new Replacement( "e", "e^2" ),
        });

        // кнопка "точка"
        replacementRules.put( ".", new Replacement[] {
            new Replacement( ".", "." ),
        });

        // кнопка "запятая"
        replacementRules.put( ",", new Replacement[] {
            new Replacement( ",", "," ),
        });

        // кнопка "%"
        replacementRules.put( "%", new Replacement[] {
            new Replacement( "%", "%" ),
        });

        // кнопка "гиперболические функции"
        replacementRules.put( "hyp", new Replacement[] {
           new Replacement( "hyp", "" ),
        });

        // тригонометрические функции после "hyp" становятся гиперболическими
        replacementRules.put( "cot(", new Replacement[] { new Replacement( "hyp", "" ) });
        replacementRules.put( "ctg(", new Replacement[] { new Replacement( "hyp", "" ) });
        replacementRules.put( "acot(", new Replacement[] { new Replacement( "hyp", "" ) });
        replacementRules.put( "actg(", new Replacement[] { new Replacement( "hyp", "" ) });
        replacementRules.put( "sin(", new Replacement[] { new Replacement( "hyp", "sinh(" ) });
        replacementRules.put( "cos(", new Replacement[] { new Replacement( "hyp", "cosh(" ) });
        replacementRules.put( "tan(", new Replacement[] { new Replacement( "hyp", "tanh(" ) });
        replacementRules.put( "tg(", new Replacement[] { new Replacement( "hyp", "tgh(" ) });
        replacementRules.put( "asin(", new Replacement[] { new Replacement( "hyp", "asinh(" ) });
        replacementRules.put( "acos(", new Replacement[] { new Replacement( "hyp", "acosh(" ) });
        replacementRules.put( "atan(", new Replacement[] { new Replacement( "hyp", "atanh(" ) });
        replacementRules.put( "atg(", new Replacement[] { new Replacement( "hyp", "atgh(" ) });
    }

    // набор символов, воспринимаемых как операторы (нужно для определения того,
    // относится ли минус к числу как его знак)
    public static final HashMap operatorChars = new HashMap();
    static{
        operatorChars.put( '(', null );
        operatorChars.put( '/', null );
        operatorChars.put( '\\', null );
        operatorChars.put( '*', null );
        operatorChars.put( '\u00F7', null );  // ÷
        operatorChars.put( '\u00D7', null );  // ×
        operatorChars.put( '-', null );
        operatorChars.put( '+', null );
        operatorChars.put( '\u221A', null );  // √ корень
        operatorChars.put( ':', null );
        operatorChars.put( '^', null );
    }

    // идентификатор записи истории, которую предлагается заменить при
    // сохранении результата; 0 - добавляется новая запись
    public static int pendingHistoryId = 0;

    /** Текущий способ разделения разрядов */
    public static int groupingSeparatorIndex = 0;

    /** Текущий символ для отделения целой части числа от дробной. */
    public static Character fractionSeparator = '.';

    // регулярка для определения числовой последовательности
    public static final Pattern numberPattern = Pattern.compile("^[0-9.A-Z]*((\\+|\\-)?E(\\+|\\-)?)?[0-9.]*");

    /** Регулярное выражение для поиска числовых последовательностей вместе с разделителями разрядов */
    public static final Pattern tokenPattern = Pattern.compile("([A-F0-9.',\\s])+");

    // паттерн для определения, является ли конец выражения именем функции
    public static final Pattern functionNamePattern = Pattern.compile("([a-z]+(\\(|\\(\\)|\\:)?)$");
    // для выделения из текущей входной формулы последнего токена
    public static final Pattern trailingTokenPattern = Pattern.compile("([0-9a-zA-Z,.\\s']+[^0-9a-zA-Z]*|\\D)$");
    // для выделения из входной формулы конечной части, относящейся к последнему операнду
    public static final Pattern operandEndPattern = Pattern.compile("(?<!\\))[E0-9.\\-+%, '|~]*$");
    // для выделения числа в конце строки (со знаком, дробной частью и разделителями разрядов)
    public static final Pattern signedNumberPattern = Pattern.compile("((?<![0-9a-z])[+\\-])?[0-9.,' a-zA-Z\u03C0\u00B0\u2032\u2033]+$");

    // для выделения угла в формате градусов, минут и секунд
    public static final Pattern dmsPattern = Pattern.compile("[0-9.,' dms\u00B0\u2032\u2033]+$");

    // символы, используемые в записи углов
    public static final Character dmsSymbols[] = { '\u00B0', '\u2032', '\u2033', '\u0000' };

    // идентификатор поля, для которого вызывается контекстное меню панели
    public int contextTargetId;

    /** Функция autoSizeText использует это, чтобы контролировать размер текста. */
    public int maxTextSize = 100;

    // признак того, что в поле ввода показан результат
    public boolean resultShown = false;

    // текущее количество строк ввода
    public int lineCount = 2;

    // текущее состояние выключателей
    public boolean autoSizeEnabled = false;
    public boolean smoothSizing = true;
    public boolean realtimeResult = true;
    public boolean selectResult = false;
    // признак разрешения работы обработчиков изменения текста
    public boolean listenersEnabled = true;

    // последний обработанный текст поля ввода
    public String lastText = null;

    // ссылка на корневое активити приложения
    public final MainActivity activity;

    /** Поле для ввода формул */
    public final EditText expressionField;

    /** Поле для вывода результата */
    public final EditText resultField;

    /** Поле для вывода содержимого памяти */
    public final EditText memoryField;

    // инструмент для управления виртуальной клавиатурой
    public final InputMethodManager inputMethodManager;


    /**
     * Конструктор
     */
    public ExpressionEditor( MainActivity activity, EditText expressionField, EditText resultField )
    {
        this.activity = activity;
        this.expressionField = expressionField;
        this.resultField = resultField;
        this.memoryField = (EditText) activity.findViewById(R.id.mem);

        inputMethodManager = (InputMethodManager) activity.getSystemService( Context.INPUT_METHOD_SERVICE );

        // *** настроить поле ввода выражений ***
        expressionField.addTextChangedListener(this);
        expressionField.setOnKeyListener(this);
        expressionField.setKeyListener(this);
        expressionField.setOnClickListener(this);
        expressionField.setOnCreateContextMenuListener(this);
        // --- отключить вызов виртуальной клавиатуры
        expressionField.setShowSoftInputOnFocus(false);

        // *** настроить поле вывода результата ***
        resultField.setInputType(InputType.TYPE_NULL);
        resultField.setOnClickListener(this);
        resultField.setOnLongClickListener(this);

        // *** настроить поле вывода памяти ***
        memoryField.setInputType(InputType.TYPE_NULL);
        memoryField.setOnClickListener(this);
        memoryField.setOnLongClickListener(this);

        // контекстное меню для результата и памяти вызывается через панель
        (activity.findViewById(R.id.infopane)).setOnCreateContextMenuListener(this);

        // максимальный размер текста зависит от высоты экрана
        int screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
        maxTextSize = screenHeight > 320 ? (int) (screenHeight * 0.08f) : 100;
    }


    /**
     * Вставляет в число разделители разрядов по текущей схеме группировки.
     *
     * @param string строка, которую надо отформатировать
     * @return отформатированная строка
     *
     * @see #groupingSeparators
     * @see #groupingMethod
     */
    public static String formatDigits( String string )
    {
        return insertGroupSeparators(string, AppSettings.activeMode.getParser().label);
    }


    /**
     * Метод, вставляющий в числовую строку разделители разрядов,
     * исходя из своих входных аргументов.
     *
     * @param string строка, с которой работаем
     * @param expMask схема группировки разрядов; "?" - текущая схема приложения
     *
     * @return новая строка, либо та же строка без изменений,
     *         если обработка не требуется
     */
    public static String insertGroupSeparators( String string, String expMask )
    {
        if ( groupingSeparatorIndex == 0 ||
            ( string.indexOf( 'E' ) > string.indexOf( ':' )
                   && "?".equals( expMask )
            ) || string.indexOf('\u00B0') > -1 || expMask == null || expMask.length() == 0 )
            return string;

        if ( "?".equals( expMask ))
            expMask = groupingMethod;

        int fractionStartIndex, exponentStartIndex;
        StringBuilder buffer = new StringBuilder( string );

        // позиция первого символа после целой части числа
        fractionStartIndex = string.indexOf( fractionSeparator.charValue() );
        fractionStartIndex = fractionStartIndex < 0 ? string.length() : fractionStartIndex;
        // позиция начала целой части (после префикса или знака)
        exponentStartIndex = string.indexOf( ':' ) + 1 ;
        if ( string.indexOf( '-' ) != -1 )
            exponentStartIndex = string.indexOf('-') + 1;

        int number = Integer.parseInt( String.valueOf( expMask.charAt(0) ) );
        int maskPosition = 0;
        int digitCount = 1;
        for ( int i = fractionStartIndex-1; i > exponentStartIndex; i--, digitCount++ )
        {
            if ( digitCount == number )
            {
                buffer.insert( i, groupingSeparators[ ExpressionEditor.groupingSeparatorIndex ] );
                if ( maskPosition < expMask.length() -1 )
                {
                    maskPosition++;
                    number = Integer.parseInt( String.valueOf( expMask.charAt(maskPosition) ) );
                    if ( number == 0 )
                        break;
                }
                digitCount = 0;
            }
        }
        return buffer.toString();
    }


    /**
     * В результате форматирования выражение может измениться за счет
     * добавления\удаления знаков разделителей разрядов. Эта функция
     * вычисляет и возвращает смещение, на которое передвинулась
     * заданная позиция.
     *
     * @param newExpression новое выражение
     * @param oldExpression старое выражение
     * @param sep разделитель
     * @param oldPosition позиция в старом выражении
     *
     * @return значение смещения позиции
     */
    public static int countSeparatorShift( String newExpression, String oldExpression, Character sep, int oldPosition )
    {
        if ( oldPosition > oldExpression.length() )
            return 0;

        int i, j, shift = 0;

        for ( i = 0, j = 0; i < oldPosition && j < newExpression.length(); i++, j++ )
        {
            if ( oldExpression.charAt(i) != newExpression.charAt(j) )
            {
                if ( newExpression.charAt(j) == sep )
                {
                    shift++;
                    i--;
                }
                else if ( oldExpression.charAt(i) == sep )
                {
                    shift--;
                    j--;
                }
            }
        }
        return shift;
    }


    /**
     * Удаляет из строки разделители разрядов.
     *
     * @param string входная строка, из которой надо вычистить разделители
     * @param offset позиция, которая корректируется с учетом удаленных символов;
     *               если null, не используется
     *
     * @return строка, очищенная от разделителей разрядов
     */
    public static String stripSeparators( String string, Span offset)
    {
        if ( string == null )
            return null;

        StringBuilder buffer = new StringBuilder( string );
        int i;

        // пробегаю по всем разделителям кроме пустого
        for ( i = 1; i < groupingSeparators.length; i++ )
        {
            int index = 0;

            while ( (index = buffer.indexOf( groupingSeparators[ i ], index )) > 0 )
            {
                buffer.deleteCharAt(index);

                if ( offset != null && offset.start > index )
                    offset.start--;
            }

        }
        return buffer.toString();
    }


    /**
     * Присоединяет к строке в квадратных скобках значение, возвращаемое анализатором.
     *
     * @param baseString строка, к которой присоединяется значение
     *
     * @return строка с присоединенным значением, либо исходная строка, если значения нет
     * @throws app.calc.MessageException если значение не удалось отформатировать
     */
    public static String withBracketedResult( String baseString ) throws MessageException
    {
        BigDecimal result = AppSettings.activeMode.getParser().getValue();
        if ( result == null )
            return baseString;
        StringBuilder buffer = new StringBuilder( baseString );
        buffer.append( "  [" )
              .append(formatDigits( AppGlobals.currentMode.format( result, true, false) ))
              .append( ']' );
        return buffer.toString();
    }


    /**
     * Вспомогательная функция для сохранения данных в истории
     * набранных/вычисленных выражений.
     *
     * @param expression выражение, которое будет сохранено
     * @param result     результат обработки введенного выражения, который будет сохранен
     */
    public final void saveToHistory( String expression, String result )
    {
        int id = pendingHistoryId;
        if ( id <= 0 )
        {
            HistoryStore.add( expression, result );
            return;
        }
        pendingHistoryId = 0;

        Cursor cursor = AppGlobals.getDatabase().query("history", null, "_id="+id, null, null, null, null);
        if ( cursor != null )
        {
            if ( !cursor.moveToFirst() )
            {
                cursor.close();
                cursor = null;
            }
        }

        if ( cursor != null )
        {
            String savedExpression = cursor.getString( cursor.getColumnIndex("expression") );
            String savedResult = cursor.getString( cursor.getColumnIndex("result") );
            String savedComment = cursor.getString( cursor.getColumnIndex("comment") );
            cursor.close();

            // при отличии от сохраненной записи спросить, заменить ли ее
            if ( !savedExpression.equals(expression) || !savedResult.equals(result) )
            {
                new AlertDialog.Builder( AppGlobals.mainActivity )
                .setIcon( android.R.drawable.ic_dialog_alert )
                .setTitle( R.string.history_title_replace_record )
                .setMessage( String.format(
                    AppGlobals.getString( R.string.history_want_replace_record ) ,
                    savedComment == null ? " " : (savedComment),
                    savedExpression +" = "+ savedResult,
                    expression + " = " + result
                ) )
                .setPositiveButton( R.string.yes, new SaveHistoryListener( this, id, expression, result) )
                .setNegativeButton( R.string.no, new DialogClickListener(expression, result, 0) )
                .show();
            }
        }
        else
            HistoryStore.add( expression, result );

    }  // end method saveToHistory


    /**
     * Сохраняет введенную формулу и ее результат в историю,
     * если результат отличается от самой формулы.
     *
     * @param mode если true, сохранение выполняется только при непустом результате
     */
    public final void autoSaveHistory( boolean mode )
    {
        try
        {
            if ( expressionField.getText().length() > 0 )
            {
                String resultString = resultField.getText().toString();
                if ( !mode || resultString.length() > 0 )
                {
                    String textString = expressionField.getText().toString();
                    if ( !getExpression(false).equals( stripSeparators(resultString, null) ) )
                        saveToHistory( textString, AppGlobals.currentMode.getPrefix( true )
                            + resultString );
                }
            }
        }
        catch ( Exception e )
        {
            // ничего не делаем, если что-то пошло не так
        }
        pendingHistoryId = 0;
    }


    /** Добавить или убрать в поле ввода метку "time:" */
    public final boolean toggleTimeMode()
    {
        if ( !(AppGlobals.currentMode instanceof BasicMode) )
            return false;

        if ( resultShown )
            getExpression(true) ;

        if ( AppSettings.timeMode )
        {
            if ( expressionField.getText().toString().startsWith("time:") )
                expressionField.getText().delete( 0, "time:".length() );
        }
        else
        {
            expressionField.getText().insert( 0, "time:" );
        }
        return true;
    }


    /******************************************************************************
     ****                               Интерфейсы для различных обработчиков событий
     *****************************************************************************/

    @Override
    public final void afterTextChanged( Editable s)
    {
        autoSizeText(false);
    }

    @Override
    public final void beforeTextChanged( CharSequence s, int start, int count, int after )
    {
    }


    @Override
    public final void clearMetaKeyState( View view, Editable content, int states ){}


    @Override
    public final boolean onKeyDown( View view, Editable text, int keyCode, KeyEvent event )
    {
        return false;
    }


    @Override
    public final boolean onKeyOther( View view, Editable text, KeyEvent event )
    {
        return false;
    }


    @Override
    public final boolean onKeyUp( View view, Editable text, int keyCode, KeyEvent event)
    {
        return false;
    }


    @Override
    public final int getInputType()
    {
        if (Integer.valueOf(Build.VERSION.SDK).intValue() > 8)
            return InputType.TYPE_CLASS_NUMBER;

        return InputType.TYPE_NULL;
    }


    /**
     * Обрабатывает нажатие на кнопки физической клавиатуры
     *
     * @param view элемент, которому соответствует событие
     * @param keyCode код нажатой клавиши
     * @param event событие, которое надо обработать
     */
    @Override
    public final boolean onKey( View view, int keyCode, KeyEvent event)
    {
        if ( event.getAction() == KeyEvent.ACTION_DOWN )
        {
            int key = event.getKeyCode();
            // пробел
            if ( key == KeyEvent.KEYCODE_SPACE )
            {
                AppGlobals.keyboardHelper.insertChar( ' ' );
                return true;
            }
            // выполнить вычисление результата - "=" или enter
            else if ( key == KeyEvent.KEYCODE_EQUALS || key == KeyEvent.KEYCODE_ENTER )
            {
                evaluate();
                return true;
            }
            else if ( key == KeyEvent.KEYCODE_DEL )
            {
                AppGlobals.keyboardHelper.insertChar( '\b' );
                return true;
            }
            // для печатной клавиши вставить ее символ
            else if ( event.isPrintingKey() && event.getUnicodeChar() != 0 )
            {
                AppGlobals.keyboardHelper.insertChar( new Character( (char) event.getUnicodeChar()) );
                return true;
            }

        }
        return false;
    }


    /**
     * Обрабатывает нажатие на поля <input>, <mem> и <result>
     *
     * @param view элемент интерфейса, на котором произошло событие
     */
    @Override
    public final void onClick( View view )
    {
        int viewId = view.getId();
        if ( viewId == R.id.input )
        {
            int posBegin = expressionField.getSelectionStart();
            int posEnd = expressionField.getSelectionEnd();
            IBinder windowToken = expressionField.getWindowToken();

            inputMethodManager.hideSoftInputFromWindow( windowToken, 0 );
            // в Android 2.3.3 выделение восстанавливается с задержкой
            if ( Integer.valueOf(Build.VERSION.SDK).intValue() == 10 )
            {
                Runnable task = new ButtonRepeatTask(this, posBegin, posEnd);
                AppGlobals.uiHandler.postDelayed( task, 50 );
            }
        }

        else if (viewId == R.id.result)
        {
            // выбор режима отображения результата
            if ( AppGlobals.currentMode instanceof BasicMode && ScientificEngine.dmsResultMode == 1 )
            {
                contextTargetId = R.id.infopane_ans;
                activity.findViewById(R.id.infopane).showContextMenu();
            }

            // выбор разрядности для систем счисления
            else if ( AppGlobals.currentMode instanceof RadixMode )
            {
                AppGlobals.mainActivity.showDialog( 4 );
            }
            else
                AppGlobals.showMessage( resultField.length() <= 0 ? R.string.empty : R.string.hold_for_context_menu );
        }

        else if (viewId == R.id.mem)
            // отобразить подсказку
            AppGlobals.showMessage(R.string.hold_for_context_menu);
    }


    @Override
    public final boolean onLongClick( View view )
    {
        // отобразить контекстное меню
        if ( ((EditText)view).getText().length() > 0 )
        {
            contextTargetId = view.getId();
            activity.findViewById(R.id.infopane).showContextMenu();
        }
        else
            AppGlobals.showMessage(R.string.empty);
        AppGlobals.vibrate( AppGlobals.vibrateDuration );
        return true;
    }

    /**
     * Формирует контекстное меню для поля ввода или для информационной панели
     */
    @Override
    public final void onCreateContextMenu(ContextMenu contextMenu, View contextMenuView, ContextMenu.ContextMenuInfo contextMenuInfo)
    {
        int menuId = contextMenuView.getId();
        // меню для строки ввода
        if ( menuId == R.id.input )
        {
            contextMenu.setHeaderTitle( R.string.menu_expression_title );
            contextMenu.removeItem( android.R.id.selectAll );
            contextMenu.removeItem( android.R.id.switchInputMethod );
            contextMenu.removeItem( android.R.id.addToDictionary );
            Span range = getSelectionRange();
            if ( range.start == range.end ){
                contextMenu.removeItem( android.R.id.cut );
            }
        }
        // меню информационной панели - для результата, памяти или режима результата
        else if ( menuId == R.id.infopane )
        {
            menuId = contextTargetId;

            if ( menuId == R.id.result )
            {
                contextMenu.setHeaderTitle( R.string.menu_result_title );
                contextMenu.add( 0, 1, 0, R.string.menuitem_copy_result );
                contextMenu.add( 0, 2, 0, R.string.menuitem_copy_with_expr );
                contextMenu.add( 0, 3, 0, R.string.menuitem_send_expr );
                contextMenu.add( 0, 4, 0, R.string.menuitem_save_to_history );

                // статистика выражения не для побитовых вычислений
                if ( !(AppSettings.activeMode.getParser() instanceof BitwiseEngine) ){
                    contextMenu.add( 0, 5, 0, R.string.menuitem_expr_statistics );
                }
            }
            else if ( menuId == R.id.mem )
            {
                contextMenu.setHeaderTitle( R.string.menu_memory_title );
                contextMenu.add( 0, 11, 0, R.string.menuitem_copy );
                contextMenu.add( 0, 17, 0, R.string.menuitem_save_to_history );
                contextMenu.add( 0, 12, 0, R.string.menuitem_change_sign );
                contextMenu.add( 0, 13, 0, R.string.menuitem_one_div_mem );
                contextMenu.add( 0, 14, 0, R.string.menuitem_round_mem );
                contextMenu.add( 0, 15, 0, R.string.menuitem_cut_fraction );
                contextMenu.add( 0, 16, 0, R.string.menuitem_clear );

            }
            else if ( menuId == R.id.infopane_ans )
            {
                contextMenu.setHeaderTitle( R.string.menu_result_mode_title );
                contextMenu.add( 0, 18, 0, R.string.menuitem_normal_mode );
                contextMenu.add( 0, 19, 0, R.string.menuitem_dms_mode );
            }
            contextTargetId = 0;
        }
    }  // end method onCreateContextMenu


    /******************************************************************************
     ****                              Методы, вызываемые обработчиками интерфейса
     *****************************************************************************/


    /**
     * Вставляет функцию. Если курсор в конце строки, все выражение
     * становится аргументом функции.
     *
     * @param function имя функции
     */
    public final void insertFunction( String function )
    {
        resultShown = false;

        CharSequence charSequence = expressionField.getText();
        Span range = getSelectionRange();

        // если текущая позиция в поле ввода совпадает с последней
        if ( range.end == charSequence.length() )
        {
            String text = function + "(" + charSequence;
            if ( range.end != 0 )
                text = text + ")";

            expressionField.setText( text );
            expressionField.setSelection( text.length() - ( (range.end != 0 ) ? 1 : 0 ) );
            return;
        }

        // иначе вставить функцию в позицию курсора
        insertToken( function.concat("(") );
        expressionField.getText().append( ')' );

   }  // end method insertFunction


    /**
     * Заменяет число у курсора (или выделение) на заданное значение
     *
     * @param value вставляемое значение
     */
    public final void insertValue( String value )
    {
        try
        {
            listenersEnabled = false;

            int position = getSelectionRange().start;

            boolean modified = deleteSelection();

            if ( !modified )
            {
                commitPending();
                getExpression(true);

                Span range = getSelectionRange();
                position = range.start;

                String expression = expressionField.getText().toString();
                // найти начало числа, стоящего перед курсором
                Matcher matcher = numberPattern.matcher(
                    new StringBuffer( expression ).reverse().toString())
                    .region(expression.length()-range.end, expression.length()
                );

                if ( matcher.find() )
                    position = expression.length() - matcher.end();

                // найденное число будет удалено вместе со знаком минус
                matcher = numberPattern.matcher(expression)
                    .region(position, expression.length());
                if ( position > 0 && expression.charAt(position-1) == '-')
                    if (position == 1 || operatorChars.containsKey(expression.charAt(position - 2)))
                        position--;


                if ( matcher.find() )
                    expressionField.getText().delete( position, matcher.end() );
            }
            else
                commitPending();

            listenersEnabled = true;
            expressionField.getText().insert( position, value );
        }
        finally
        {
            listenersEnabled = true;
        }

    } // конец метода insertValue


    /**
     * Переставляет в поле формул разделители разрядов в соответствии
     * с текущими настройками, сохраняя положение выделения
     */
    public final void reformatInput()
    {
        String separator;
        if ( groupingSeparatorIndex == 0
             || ( separator = groupingSeparators[ExpressionEditor.groupingSeparatorIndex]).length() == 0 )
             return;

        boolean listeners_was_enabled = listenersEnabled;
        listenersEnabled = false;
        try
        {
            Span range = getSelectionRange();

            StringBuilder buffer = new StringBuilder( expressionField.getText() );
            String old = buffer.toString();

            Matcher matcher = tokenPattern.matcher(buffer.toString());

            String tmp;
            int start, end, position = 0;

            while ( matcher.find() )
            {
                start = matcher.start() + position;
                end = matcher.end() + position;
                tmp = buffer.substring( start, end );
                tmp = tmp.replaceAll("[\\s"+separator+"]", "");
                tmp = insertGroupSeparators( tmp, AppSettings.activeMode.getRadixSymbol() );

                buffer.replace( start, end, tmp );
                position += tmp.length() - (end - start);
            }

            // пересчитать границы выделения
            range.start += countSeparatorShift( buffer.toString(), old, separator.charAt(0), range.start );
            range.end += countSeparatorShift( buffer.toString(), old, separator.charAt(0), range.end );

            if ( range.start < 0 ) { range.start = 0; }
            if ( range.end < 0 ) { range.end = 0; }

            if ( range.start > buffer.length() ) { range.start = buffer.length(); }
            if ( range.end > buffer.length() ) { range.end = buffer.length(); }

            expressionField.setText(buffer);
            expressionField.setSelection( range.start, range.end );
        }
        finally
        {
            listenersEnabled = listeners_was_enabled;
        }

    }


    /******************************************************************************
     ****                                         Основные методы
     *****************************************************************************/


    /**
     * Применяет настройки приложения.
     *
     * @param modifiedPrefs измененные настройки; null - применить все
     */
    public final void applyPreferences( Hashtable modifiedPrefs )
    {
        // требуется пересчитать результат
        boolean recalculate;
        // требуется пересчитать размеры полей
        boolean totalRepaint;
        if ( modifiedPrefs == null ||
                modifiedPrefs.containsKey("float_accuracy") ||
                modifiedPrefs.containsKey("round_numbers") ||
                modifiedPrefs.containsKey("exponent_mode") ||
                modifiedPrefs.containsKey("leave_zeros_in_fraction") ||
                modifiedPrefs.containsKey("digit_grouping_separator") ||
                modifiedPrefs.containsKey("digit_grouping_method") ||
                modifiedPrefs.containsKey("percent_method") ||
                modifiedPrefs.containsKey("radix_num_size") ||
                modifiedPrefs.containsKey("operations_priority") ||
                modifiedPrefs.containsKey("result_fraction_mode")
            )
        {
            ScientificEngine.digits = Integer.parseInt( AppGlobals.sharedPrefs.getString("float_accuracy", "8") );
            ScientificEngine.resultMode = Integer.parseInt( AppGlobals.sharedPrefs.getString("exponent_mode", "0") );
            ScientificEngine.roundingMode = AppGlobals.sharedPrefs.getBoolean("round_numbers", true) ?
                RoundingMode.HALF_UP : RoundingMode.DOWN;
            ScientificEngine.padDecimals = AppGlobals.sharedPrefs.getBoolean("leave_zeros_in_fraction", false);
            groupingSeparatorIndex = Integer.parseInt( AppGlobals.sharedPrefs.getString("digit_grouping_separator", "1") );
            groupingMethod = AppGlobals.sharedPrefs.getString("digit_grouping_method", "3");
            ScientificEngine.percentMode = Integer.parseInt( AppGlobals.sharedPrefs.getString("percent_method", "0") );
            AppSettings.operationsPriority = AppGlobals.sharedPrefs.getString("operations_priority", "1").equals("1");
            BitwiseEngine.wordSize = Integer.parseInt( AppGlobals.sharedPrefs.getString("radix_num_size", "32") );

            recalculate = true;
        }
        else
            recalculate = false;

        // смена разделителя дробной части
        if ( modifiedPrefs == null || modifiedPrefs.containsKey("fraction_part_separator") )
        {
            try
            {
                listenersEnabled = false;

                if ( modifiedPrefs != null )
                    getExpression(true);

                fractionSeparator = AppGlobals.sharedPrefs.getString("fraction_part_separator", ".").charAt(0);

                groupingSeparators[2] = fractionSeparator == '.' ? "," : ".";

                // заменить в формуле прежний разделитель дробной части на новый
                boolean invert = fractionSeparator == '.' || fractionSeparator == ',';
                if ( modifiedPrefs != null && invert )
                {
                    CharSequence sequence = expressionField.getText().toString().replace(
                        fractionSeparator == '.' ? ',' : '.',
                        fractionSeparator
                    );
                    expressionField.setText(sequence);
                }

            }
            finally
            {
                listenersEnabled = true;
            }
            recalculate = true;
        }

        // настройки размера шрифта и количества строк
        if ( modifiedPrefs == null || modifiedPrefs.containsKey("allow_count_lines") || modifiedPrefs.containsKey("fontsize_autotuning") )
        {
            // перенос устаревшей настройки allow_smooth_font_sizing
            if ( AppGlobals.sharedPrefs.contains("allow_smooth_font_sizing") )
            {
                boolean value = AppGlobals.sharedPrefs.getBoolean( "allow_smooth_font_sizing", true );
                SharedPreferences.Editor editor = AppGlobals.sharedPrefs.edit();
                editor.putString( "fontsize_autotuning", value ? "2" : "1" );
                editor.remove( "allow_smooth_font_sizing" );
                editor.commit();
            }

            int autotuning = Integer.parseInt( AppGlobals.sharedPrefs.getString("fontsize_autotuning", "2") );
            autoSizeEnabled = autotuning != 0;
            smoothSizing = autotuning == 2;

            lineCount = Integer.parseInt( AppGlobals.sharedPrefs.getString("allow_count_lines", "5") );

            Span range = getSelectionRange();

            expressionField.setSingleLine( lineCount == 1 );
            expressionField.setSelection( range.start, range.end );

            totalRepaint = true;
        }
        else
            totalRepaint = false;

        // панель результата в реальном времени
        if ( modifiedPrefs == null || modifiedPrefs.containsKey("realtime_result_panel"))
        {
            // перенос устаревшей настройки allow_realtime_result
            if ( AppGlobals.sharedPrefs.contains("allow_realtime_result") )
            {
                boolean value = AppGlobals.sharedPrefs.getBoolean( "allow_realtime_result", true );
                SharedPreferences.Editor editor = AppGlobals.sharedPrefs.edit();
                editor.putString( "realtime_result_panel", value ? "2" : "0" );
                editor.remove("allow_realtime_result");
                editor.commit();
            }

            int modus = Integer.parseInt( AppGlobals.sharedPrefs.getString("realtime_result_panel", "2") );
            realtimeResult = modus != 0;

            (activity.findViewById(R.id.second_frame)).setVisibility(realtimeResult ? View.VISIBLE : View.GONE);
            if ( realtimeResult )
            {
                ((EditText)activity.findViewById(R.id.result))
                    .setGravity( modus == 1 ? Gravity.LEFT : Gravity.RIGHT );
                recalculate = true;
            }
            totalRepaint = true;
        }


        // единица измерения углов
        if ( modifiedPrefs == null ||  modifiedPrefs.containsKey("trigonometric_unit") )
        {
            ScientificEngine.angleMode = Integer.parseInt( AppGlobals.sharedPrefs.getString("trigonometric_unit", "1") );
            totalRepaint = true;
        }

        // выделение результата после вычисления
        if ( modifiedPrefs == null || modifiedPrefs.containsKey("allow_select_result") )
            selectResult = AppGlobals.sharedPrefs.getBoolean("allow_select_result", true);

        // представление времени в виде часов
        if ( modifiedPrefs == null || modifiedPrefs.containsKey("time_as_clock") )
        {
            TimeEngine.timeAsClock = AppGlobals.sharedPrefs.getBoolean("time_as_clock", false );
            totalRepaint = true;
        }

        if ( totalRepaint )
        {
            DisplayMetrics metrics;
            if ( AppGlobals.displayMetrics == null )
            {
                AppGlobals.displayMetrics = new DisplayMetrics();
                AppGlobals.mainActivity
                    .getWindowManager().getDefaultDisplay().getMetrics(AppGlobals.displayMetrics);
            }
            metrics = AppGlobals.displayMetrics;

            int originalScreenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();

            // высота окна совпадает с большей стороной экрана - портретная ориентация
            boolean portrait;
            if ( originalScreenHeight == Math.max( metrics.heightPixels, metrics.widthPixels ) )
                portrait = true;
            else
                portrait = false;

            float
               expressionHeightPercent, // высота блока ввода формулы и результата, процентов от экрана
               resultHeightPercent; // высота блока результата, процентов от блока ввода
            int maxScale = Math.max( metrics.heightPixels, metrics.widthPixels );

            if ( maxScale <= 400 )
            {
                expressionHeightPercent = !portrait ? 41.0f : 25.0f;
                resultHeightPercent = !portrait ? 36.0f : 38.0f;
                maxTextSize = 28;
            }
            else if ( maxScale <= 600 )
            {
                expressionHeightPercent = !portrait ? 39.0f : 29.0f;
                resultHeightPercent = !portrait ? 37.0f : 34.0f;
                maxTextSize = 37;
            }
            else if ( maxScale <= 850 )
            {
                expressionHeightPercent = !portrait ? 34.0f : 33.0f;
                resultHeightPercent = !portrait ? 36.0f : 32.0f;
                maxTextSize = 67;
            }
            else if ( maxScale <= 900 )
            {
                expressionHeightPercent = !portrait ? 34.0f : 36.0f;
                resultHeightPercent = !portrait ? 36.0f : 33.0f;
                maxTextSize = 68;
            }
            else if ( maxScale <= 1100 )
            {
                expressionHeightPercent = !portrait ? 40.0f : 36.0f;
                resultHeightPercent = !portrait ? 37.0f : 28.0f;
                maxTextSize = 75;
            }
            else if ( maxScale <= 1300 )
            {
                expressionHeightPercent = !portrait ? 40.0f : 36.0f;
                resultHeightPercent = !portrait ? 32.0f : 27.0f;
                maxTextSize = 100;
            }
            else if ( maxScale <= 1700 )
            {
                expressionHeightPercent = !portrait ? 40.0f : 36.0f;
                resultHeightPercent = !portrait ? 32.0f : 26.0f;
                maxTextSize = 110;
            }
            else if ( maxScale <= 2000 )
            {
                expressionHeightPercent = !portrait ? 40.0f : 37.0f;
                resultHeightPercent = !portrait ? 32.0f : 26.0f;
                maxTextSize = 140;
            }
            else if ( maxScale <= 2300 )
            {
                expressionHeightPercent = !portrait ? 40.0f : 38.0f;
                resultHeightPercent = !portrait ? 32.0f : 25.0f;
                maxTextSize = 160;
            }
            else
            {
                expressionHeightPercent = !portrait ? 40.0f : 39.0f;
                resultHeightPercent = !portrait ? 32.0f : 24.0f;
                maxTextSize = 180;
            }

            int tmp_inputWindowHeight;

            if ( realtimeResult )
            {
                int panelHeight = (int)AppSettings.percentOf( originalScreenHeight, expressionHeightPercent );
                int realTimeResultHeight = (int) AppSettings.percentOf( panelHeight, resultHeightPercent );
                tmp_inputWindowHeight = panelHeight - realTimeResultHeight;

                View paneEx = activity.findViewById(R.id.second_frame);
                ViewGroup.LayoutParams params = paneEx.getLayoutParams();
                params.height = realTimeResultHeight;
                paneEx.setLayoutParams( params );

                float resultLabelHeight = AppSettings.percentOf( realTimeResultHeight, 65.0f ) / 3.0f;
                ((TextView) activity.findViewById(R.id.input_label)).setTextSize(TypedValue.COMPLEX_UNIT_PX, resultLabelHeight);
                ((TextView) activity.findViewById(R.id.res_disp)).setTextSize(TypedValue.COMPLEX_UNIT_PX, resultLabelHeight);

                int pv = realTimeResultHeight - (expressionField.getPaddingBottom() + expressionField.getPaddingTop());
                resultField.setTextSize(TypedValue.COMPLEX_UNIT_PX,AppSettings.percentOf(pv,65.0f));
                memoryField.setTextSize(TypedValue.COMPLEX_UNIT_PX,AppSettings.percentOf(pv,65.0f));
            }
            else
                tmp_inputWindowHeight = (int)AppSettings.percentOf( originalScreenHeight, expressionHeightPercent - 1.0f );

            // установить высоту поля ввода формулы
            ViewGroup.LayoutParams params = expressionField.getLayoutParams();
            params.height = tmp_inputWindowHeight;
            expressionField.setLayoutParams(params);

            // подогнать размер шрифта
            autoSizeText(true);

            recalculate = true;
        }  // end if totalRepaint

        if ( recalculate )
        {
            updateResult();
            AppGlobals.memoryView.refresh();
        }

    }  // end method applyPreferences


    /**
     * Подбирает размер шрифта поля ввода формул по его размерам и настройкам.
     *
     * @param full если true, подбор начинается с максимального размера
     * @return false, если размеры поля еще не определены
     */
    public final boolean autoSizeText( boolean full )
    {
        EditText et = expressionField;
        float desiredTextSize;
        float dx, dy;

        final float lineSpaceCoefficient = 2.0f;

        // размер поля ввода за вычетом отступов
        dx = et.getWidth() - et.getPaddingLeft() - et.getPaddingRight();
        dy = et.getHeight() - et.getPaddingTop() - et.getPaddingBottom();
        if ( dx > 0 && dy > 0 )
        {
            int dt = (int)dy;
            desiredTextSize = AppSettings.percentOf( dt, 65.0f );
            desiredTextSize = desiredTextSize > maxTextSize ? maxTextSize : desiredTextSize;

            float oldTextSize = et.getTextSize();

            // однострочное поле
            if ( lineCount == 1 )
            {
                if ( oldTextSize != desiredTextSize )
                    et.setTextSize( TypedValue.COMPLEX_UNIT_PX, desiredTextSize );
            }
            else
            {
                float minimumTextSize = AppSettings.percentOf( dt, lineSpaceCoefficient*lineCount+70.0f );
                minimumTextSize /= lineCount;
                dx -= 11.0f;

                if ( full )
                {
                    et.setTextSize( TypedValue.COMPLEX_UNIT_PX, desiredTextSize );
                    oldTextSize = et.getTextSize();
                }
                if ( autoSizeEnabled )
                {
                    if ( smoothSizing )
                    {
                        // увеличивать шрифт, пока текст помещается в строку
                        while ( oldTextSize < desiredTextSize && fitsWidth(dx) )
                        {
                            et.setTextSize( TypedValue.COMPLEX_UNIT_PX, oldTextSize + 1.0f );
                            oldTextSize = et.getTextSize();
                        }

                        // уменьшать шрифт, пока текст не поместится в строку
                        while ( oldTextSize > minimumTextSize && !fitsWidth(dx) )
                        {
                            et.setTextSize( TypedValue.COMPLEX_UNIT_PX, oldTextSize - 1.0f );
                            oldTextSize = et.getTextSize();
                        }

                        // не превышать желаемый размер
                        while ( oldTextSize > desiredTextSize )
                        {
                            et.setTextSize( TypedValue.COMPLEX_UNIT_PX, oldTextSize - 1.0f );
                            oldTextSize = et.getTextSize();
                        }
                    }
                    else
                    {
                        et.setTextSize( TypedValue.COMPLEX_UNIT_PX, desiredTextSize );
                        if ( !fitsWidth(dx) )
                          et.setTextSize( TypedValue.COMPLEX_UNIT_PX, minimumTextSize);
                    }
                }
                else
                   et.setTextSize( TypedValue.COMPLEX_UNIT_PX, minimumTextSize );
            } // если запрошено несколько строк

            et.setGravity( et.getTextSize() == desiredTextSize ? Gravity.CENTER_VERTICAL : Gravity.TOP );

            return true;
        }//end if

        return false;

    }  // end method autoSizeText


    /** Помещается ли текст поля формул в заданную ширину */
    public final Boolean fitsWidth( float width )
    {
        return expressionField.getPaint().measureText( expressionField.getText().toString() ) < width;
    }


    /**
     * Выделяет результат в поле ввода формул после вычисления
     */
    public final void focusInput()
    {
        expressionField.setSelection(
            selectResult ? 0 : expressionField.length(),
            expressionField.length()
        );

        expressionField.requestFocus();
        resultShown = true;
        AppGlobals.infoPanel.updateDisplay();
    }

    /**
     * Возвращает границы текущего выделения в поле формул (начало не больше конца)
     */
    public final Span getSelectionRange()
    {
        int spos = expressionField.getSelectionStart();
        int epos = expressionField.getSelectionEnd();

        int cpos1 = Math.min ( spos , epos );
        int cpos2 = Math.max ( spos , epos );

        Span span = new Span();
        span.start = cpos1;
        span.end = cpos2;
        return span;
    }


    /**
     * Вставляет в позицию курсора символ или строку с учетом правил замены,
     * автоматического умножения и расстановки скобок.
     *
     * @param tokenString вставляемая строка
     */
    public final void insertToken( CharSequence tokenString )
    {
        boolean tag = false;

        resultShown = false;

        deleteSelection();
        commitPending();

        try
        {
            listenersEnabled = false;

            // если для нажатой кнопки заданы правила замены
            if ( replacementRules.containsKey(tokenString) )
            {
                Span range = getSelectionRange();
                if ( range.start != 0 )
                {
                    Editable text = expressionField.getText();
                    Replacement[] replacements = (Replacement[]) replacementRules.get(tokenString);

                    for ( Replacement replacement : replacements )
                    {
                        // если перед курсором фрагмент из правила - заменить его
                        if (text.subSequence(0, range.end).toString().endsWith(replacement.from))
                        {
                            int position = range.end - replacement.from.length();
                            text.delete( range.end -  replacement.from.length(), range.end);
                            text.insert( position, replacement.to);
                            listenersEnabled = true;
                            updateResult();
                            return;
                        }
                    }
                }
            }  // end if replacementRules.containsKey
        }
        finally
        {
            listenersEnabled = true;
        }

        if ( tokenString.length() > 0 )
        {
            if ( getSelectionRange().start > 0 )
            {
                // символ непосредственно слева от курсора
                Character character = expressionField.getText().charAt( getSelectionRange().start-1);
                // разделитель разрядов пропускается
                if (
                        getSelectionRange().start > 1 &&
                        ExpressionEditor.groupingSeparatorIndex > 0 &&
                        groupingSeparators[ExpressionEditor.groupingSeparatorIndex].length() > 0 &&
                        character == groupingSeparators[ExpressionEditor.groupingSeparatorIndex].charAt(0)
                        )
                {
                     character = expressionField.getText().charAt( getSelectionRange().start-2 );
                }

                // перед дробной частью без целой добавить ноль
                if ( tokenString.charAt(0) == fractionSeparator && !Character.isDigit(character) )
                {
                    tokenString = "0"+fractionSeparator;
                }


                // автоматическое умножение перед функцией или скобкой
                if ( Character.isLowerCase(tokenString.charAt(0)) || tokenString.charAt(0) == '(' )
                {
                    if (
                         Character.isDigit(character) ||
                         Character.isLowerCase(character) || character == ')' || character == '%'
                       )
                    {
                        expressionField.getText().insert(
                            getSelectionRange().start++,
                            KeyAction.useAsciiSymbols ? "\u00D7" : "*"
                        );
                    }

                }
                // автоматическое умножение перед числом
                else if ( Character.isDigit(tokenString.charAt(0)) )
                {
                   if (
                        Character.isLowerCase(character) ||
                        character == ')' || character == '%' || character == '!'
                      )
                    expressionField.getText().insert(
                        getSelectionRange().start++,
                        KeyAction.useAsciiSymbols ? "\u00D7" : "*"
                   );
                }
                // закрывающая скобка сразу после открывающей
                else if ( character == '(' && tokenString.charAt(0) == ')' )
                {
                     tag = true;
                }
            }
            else // вставка в самом начале строки
            {
                if ( tokenString.charAt(0) == fractionSeparator )
                {
                    tokenString = "0"+fractionSeparator;
                }

            }

            // для закрывающей скобки без пары добавить открывающую в начало выражения
            if ( tokenString.charAt(0) == ')' )
            {
                String expression = expressionField.getText().toString();
                int length = getSelectionRange().start;
                int parenthesesCounter = 0;
                for ( int i = 0; i < length; i++ )
                {
                    if ( expression.charAt(i) == '(' )
                        parenthesesCounter++;
                    else if ( expression.charAt(i) == ')' )
                        parenthesesCounter--;
                }
                if ( parenthesesCounter == 0 )
                {
                    char before;
                    if ( length == 0
                         || (before = expressionField.getText().charAt(getSelectionRange().start - 1)) == '+'
                         || before == '-' )
                        tag = true;

                    expressionField.getText().insert(0, "(");
                }
            }

        }


        // добавить введенное выражение в поле ввода формул
        expressionField.getText().insert( getSelectionRange().start, tokenString );

        // поставить курсор перед вставленной скобкой
        if ( tag )
            expressionField.setSelection(getSelectionRange().start - 1);

    }


    /** Возвращает поле формул к редактированию, если в нем показан результат */
    public final void commitPending()
    {
        if ( resultShown )
        {
            resultShown = false;
            getExpression(true);
        }
    }


    /**
     * Получить выражение из поля формул без разделителей разрядов
     *
     * @param recoverAfterReplace если true, поле формул перезаписывается очищенным
     *              выражением, а завершающие "+" и "*" раскрываются в удвоение
     *              и возведение в квадрат; иначе завершающий оператор отбрасывается
     *
     * @return выражение для вычисления
     */
    public final String getExpression( boolean recoverAfterReplace )
    {
        Span range = getSelectionRange();
        int startPos = range.start;
        int endPos = range.end;

        // выделение сворачивается к его концу
        if ( startPos != endPos )
        {
            range.end = range.start = expressionField.getSelectionEnd();
        }

        StringBuilder buffer = new StringBuilder( stripSeparators(expressionField.getText().toString(), range) );
        int value;

        if ( recoverAfterReplace )
        {
            resultShown = false;

            boolean listeners_was_enabled = listenersEnabled;
            listenersEnabled = false;

            try
            {
                expressionField.setText(buffer.toString());

                expressionField.setSelection( range.start, range.start );

                value = buffer.length()-1;
                if ( value >= 0 )
                {
                    // "x+" превращается в "(x)*2"
                    if ( buffer.charAt(value) == '+' )
                    {
                        buffer.deleteCharAt( value );
                        buffer.insert( 0, "(");
                        buffer.append( ")" );
                        buffer.append( KeyAction.useAsciiSymbols ? "\u00D7" : "*" );
                        buffer.append( "2" );
                    }

                    // "x*" превращается в "(x)^2"
                    if ( buffer.charAt(value) == '*' || buffer.charAt(value) == '\u00D7' )
                    {
                        buffer.deleteCharAt( value );
                        buffer.insert( 0, "(" );
                        buffer.append( ")^2" );
                    }
                }
            }
            finally
            {
                listenersEnabled = listeners_was_enabled;
            }

            if ( listeners_was_enabled )
               reformatInput();
        }
        else
        {
            value = buffer.length()-1;
            // отбросить завершающий оператор
            if ( value >= 0 && ( buffer.charAt(value) == '/' || buffer.charAt(value) == '*' ||
                                 buffer.charAt(value) == '\u00F7' || buffer.charAt(value) == '\u00D7' ||
                                 buffer.charAt(value) == '-' || buffer.charAt(value) == '+' || buffer.charAt(value) == '^' ) )
                buffer.deleteCharAt( value );
        }

        return buffer.toString();

    }  //  end of method getExpression


    /** Очистить поле формул */
    public final void clearInput()
    {
        resultShown = false;
        expressionField.setText("");
    }


    /**
     * Заключает все выражение в скобки и добавляет после него суффикс
     *
     * @param suffix добавляемая после скобок строка
     */
    public final void wrapSelection( String suffix )
    {
        resultShown = false;
        CharSequence text = expressionField.getText();
        if ( text.length() > 0 )
        {
            String newText = "(" + text + ")" + suffix;
            expressionField.setText( newText );
            expressionField.setSelection(newText.length());
        }
    }


    /** Закрывает все незакрытые скобки в выражении */
    public final void closeParentheses()
    {
        commitPending();

        Span range = getSelectionRange();
        String text = expressionField.getText().toString();
        int parentheses = 0;
        for (int i = 0; i < text.length(); i++)
        {
            if (text.charAt(i) == '(')
                parentheses++;
            else if (text.charAt(i) == ')' && --parentheses < 0)
            {
                // лишняя закрывающая скобка
                parentheses = 0;
                MessageException ex = new MessageException( R.string.exception_invalid_expression );
                AppGlobals.showToast(AppGlobals.mainActivity.getResources().getString(ex.messageResId));
                AppGlobals.vibrate((int) (AppGlobals.vibrateDuration * 1.5));
            }
        }

        if ( parentheses > 0 )
        {
            for (int i = 0; i < parentheses; i++)
                text += ")";

            expressionField.setText(text);
            int length = expressionField.getText().length();
            range.end = length;
            expressionField.setSelection(length, length);

        }  // end if parentheses >0
    }


    /**
     * Удаляет выделение, а при его отсутствии - последний токен перед курсором
     */
    public final void deleteLastToken()
    {
        if ( !deleteSelection() )
        {
            Span curPosition = getSelectionRange();
            StringBuilder buffer = new StringBuilder( expressionField.getText() );
            int withoutToken = buffer.length() - curPosition.end;

            Matcher matcher = trailingTokenPattern.matcher(buffer).region( 0, curPosition.end );
            try
            {
                listenersEnabled = false;
                if ( matcher.find() )
                {
                    buffer.delete( matcher.start(), matcher.end());
                    expressionField.setText( buffer );
                    expressionField.setSelection( buffer.length() - withoutToken, buffer.length() - withoutToken );
                }
            }
            finally
            {
                listenersEnabled = true;
                updateResult( );
            }
        }
    }


    /**
     * Удаляет выделенный фрагмент поля формул
     *
     * @return true, если было что удалять
     */
    public final boolean deleteSelection()
    {
        try
        {
            Span curPosition = getSelectionRange();
            if ( curPosition.start != curPosition.end )
            {
                expressionField.getText().delete( curPosition.start, curPosition.end );
                return true;
            }
        }
        catch (Exception e)
        {
            // ошибка удаления игнорируется
        }

        return false;
    }


    /**
     * Вычисляет выражение, сохраняет его в историю и показывает результат в поле формул.
     */
    public final void evaluate()
    {
        try
        {
            listenersEnabled = false;

            String expression = expressionField.getText().toString();
            if ( expression.length() == 0 )
            {
                pendingHistoryId = 0;
                return;
            }

            String textString = expressionField.getText().toString();

            textString = getExpression(true);
            BigDecimal decimal = AppSettings.parseDecimal(
                fractionSeparator == ',' ? textString.replace(',','.') : textString, false );

            String formula = formatDigits( AppGlobals.currentMode.format( decimal, true, true ) );

            saveToHistory(
                expression,
                withBracketedResult(
                    AppGlobals.currentMode.getPrefix(true)+formula
                )
            );

            formula = formatDigits( AppGlobals.currentMode.format( decimal, false, true ) );

            expressionField.setText( AppSettings.timeMode ? "time:" + formula : formula );

            focusInput();

        }
        catch (MessageException me)
        {
            AppGlobals.showToast(AppGlobals.mainActivity.getResources().getString(me.messageResId));
            AppGlobals.vibrate((int) (AppGlobals.vibrateDuration * 1.5));
        }
        catch (Exception e)
        {
            if ( (e instanceof ArithmeticException) && e.getMessage().equals("Division by zero"))
                AppGlobals.showMessageAndVibrate( R.string.error_division_by_zero );

            else
                AppGlobals.showMessageAndVibrate( R.string.exception_unknown );
        }
        finally
        {
            listenersEnabled = true;
            updateResult(  );
        }

    }  // конец метода evaluate


    /**
     * Вычисляет текущее выражение и, если включена панель результата, показывает его там.
     *
     * @return вычисленное значение или null, если вычислить не удалось
     */
    public final BigDecimal updateResult( )
    {
        EditText field = resultField;
        try
        {
            reformatInput();

            String expression = getExpression( false );
            BigDecimal result = AppSettings.parseDecimal(
                fractionSeparator == ',' ? expression.replace(',','.') : expression, true );

            String s = AppGlobals.currentMode.format( result, true, true );

            if ( realtimeResult )
                field.setText( withBracketedResult( formatDigits(s) ) );

            AppGlobals.infoPanel.updateDisplay();

            return result;

        }
        catch (Exception e)
        {
            AppGlobals.infoPanel.updateDisplay();

            if ( !realtimeResult )
                return null;

            if ( (e instanceof ArithmeticException) && e.getMessage().equals("Division by zero"))
            {
                field.setText(activity.getResources().getText(R.string.error_division_by_zero));
                return null;
            }

            if ( e instanceof MessageException &&
                      ( (MessageException)e).messageResId == R.string.exception_result_too_long )
            {
                field.setText( activity.getResources().getText(R.string.exception_result_too_long) );
                return null;
            }

            field.setText("");
            return null;
        }
    } // конец метода updateResult


    /**
     * Пересчитывает результат при изменении текста поля формул.
     */
    @Override
    public final void onTextChanged(CharSequence sequence, int start, int before, int count)
    {
        if ( !listenersEnabled )
            return;

        try
        {
            // запретить обработку событий, чтобы избежать рекурсии
            listenersEnabled = false;

            String position = sequence.toString();
            if ( position.equals(lastText) ) return;
            lastText = position;
            updateResult();
        }
        finally
        {
            listenersEnabled = true;
        }

    }  // end method onTextChanged


    /**
     * Сдвигает курсор на одну позицию.
     *
     * @param back true - влево, false - вправо
     * @param wrap true - при выходе за край строки перейти к другому краю
     */
    public final void moveCursor( boolean back, boolean wrap )
    {
        if ( resultShown )
            getExpression(true);

        int selectionStart = expressionField.getSelectionStart();
        int selectionEnd = expressionField.getSelectionEnd();
        boolean collapsed = selectionStart == selectionEnd;
        int position = selectionEnd + (back ? -1 : 1);
        if ( position < 0 )
            position = wrap ? expressionField.length() : 0;
        if ( position > expressionField.length() )
            position = !wrap ? expressionField.length() : 0;

        expressionField.setSelection( collapsed ? position : selectionStart, position );
        if ( !expressionField.isFocused() )
            expressionField.requestFocus();
    }


    /** Восстанавливает выражение и выделение из настроек */
    public final void loadState( Object state )
    {
        if ( state instanceof SharedPreferences )
        {
            SharedPreferences preferences = (SharedPreferences) state;
            if ( preferences.contains("current_expression") )
                expressionField.setText( preferences.getString("current_expression", null) );

            if ( preferences.contains("current_expression_sel_start") )
            {
                int start = preferences.getInt("current_expression_sel_start", 0);
                int end = preferences.getInt("current_expression_sel_end", 0);
                int length = expressionField.getText().toString().length();
                expressionField.setSelection( start > length ? length : start, end > length ? length : end );
            }

            // выделено все выражение - считается показанным результатом
            Span range = getSelectionRange();
            if ( range.start == 0 && range.end != 0 && range.end == expressionField.getText().length() )
                resultShown = true;
        }
    }


    /** Сохраняет выражение и выделение в настройки */
    public final void saveState( Object state )
    {
        if ( state instanceof SharedPreferences.Editor )
        {
            SharedPreferences.Editor editor = (SharedPreferences.Editor) state;
            editor.putString( "current_expression", expressionField.getText().toString() );
            editor.putInt( "current_expression_sel_start", expressionField.getSelectionStart() );
            editor.putInt( "current_expression_sel_end", expressionField.getSelectionEnd() );
        }
    }

} // end class ExpressionEditor
